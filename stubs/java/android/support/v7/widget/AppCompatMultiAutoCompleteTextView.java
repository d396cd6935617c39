/*
 * Stand-in for the old support library's
 * android.support.v7.widget.AppCompatMultiAutoCompleteTextView, which materialedittext 2.1.4
 * extends (the support library cannot sit beside androidx): the old name over
 * androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView, with its three constructors.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatMultiAutoCompleteTextView
        extends androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView {

    public AppCompatMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
