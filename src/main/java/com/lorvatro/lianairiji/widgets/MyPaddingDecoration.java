/*
 * A RecyclerView decoration puts the same spacing on all four sides of every item. The size comes
 * from a dimension resource that is read once in the constructor.
 */
package com.lorvatro.lianairiji.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;

public class MyPaddingDecoration extends RecyclerView.ItemDecoration {

    private int divider;

    public MyPaddingDecoration(Context context) {
        divider = context.getResources().getDimensionPixelSize(R.dimen.divider);
    }

    /**
     * The int argument is never read, so any value selects divider_small.
     */
    public MyPaddingDecoration(Context context,int variant) {
        divider = context.getResources().getDimensionPixelSize(R.dimen.divider_small);
    }

    /**
     * Each item gets the full divider on every side, so two neighbouring items end up 2 × divider
     * apart while the list edges get 1 × divider.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // outRect是每个view的分割线范围
        outRect.left = divider;
        outRect.top = divider;
        outRect.right = divider;
        outRect.bottom = divider;
    }
}
