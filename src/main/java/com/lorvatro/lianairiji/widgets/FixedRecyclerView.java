/*
 * RecyclerView whose canScrollVertically also answers true for upward checks while the first
 * attached child's top is above the list's top edge.
 */
package com.lorvatro.lianairiji.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView {

    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // 向上方向时，若第一个子项顶部仍被遮挡，也视为可以滚动
    @Override
    public boolean canScrollVertically(int direction) {
        final boolean original = super.canScrollVertically(direction);
        // Any direction below 1 takes this path, so 0 is treated like the upward value -1; a first
        // child top of -20 px makes the result true even when the superclass says false.
        if (direction < 1) {
            return original
                    || (getChildAt(0) != null && getChildAt(0).getTop() < 0);
        }
        return original;
    }
}
