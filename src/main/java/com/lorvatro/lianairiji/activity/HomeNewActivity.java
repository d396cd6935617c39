/*
 * Puts the text tools fragment in the content view and registers with the application so finishAll
 * can close this screen.
 */
package com.lorvatro.lianairiji.activity;

import android.os.Bundle;

import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.fragment.HomeNewFragment;

/**
 * The text tools page (HomeNewFragment), opened from the Me tab's ll_doc.
 */
public class HomeNewActivity extends BaseFramentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZZApplication.getInstance().addActivity(this);
        // Added only on first creation, because after recreation the restored fragment is already
        // there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, HomeNewFragment.newInstance("")).commit();
        }
    }
}
