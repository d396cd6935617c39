package com.lorvatro.lianairiji.activity;

/** The base of activities that host fragments. */
public class BaseFramentActivity extends BaseActivity {
}
