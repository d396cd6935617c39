/*
 * Reads the platform's status bar height and adds it to a view's top margin.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtil {
    /** Moves a view below a translucent status bar. */
    public static void setMargin(Context context, View view) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the resource is not found, height is 0 and the margin stays unchanged.
        int height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        // Only views with margin layout params change, and each call adds the height again, so two
        // calls shift the view twice.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin += height;
            view.requestLayout();
        }
    }
}
