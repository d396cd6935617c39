/*
 * Stand-in for the old support library's
 * android.support.v7.widget.AppCompatAutoCompleteTextView, which materialedittext 2.1.4
 * extends (the support library cannot sit beside androidx): the old name over
 * androidx.appcompat.widget.AppCompatAutoCompleteTextView, with its three constructors.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatAutoCompleteTextView
        extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    public AppCompatAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
