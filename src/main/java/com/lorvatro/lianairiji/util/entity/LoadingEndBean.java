/*
 * Empty marker type that LoadingEndViewBinder is typed against; it carries no data.
 */
package com.lorvatro.lianairiji.util.entity;

public class LoadingEndBean {
}
