/*
 * Empty marker type that LoadingViewBinder is typed against; it carries no data.
 */
package com.lorvatro.lianairiji.util.entity;

public class LoadingBean {
}
