package com.lorvatro.lianairiji.widgets;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager that swallows the "Inconsistency detected" IndexOutOfBoundsException
 * RecyclerView throws when the adapter data changes while a layout pass is running.
 */
public class RecyclerViewNoBugGridLayoutManager extends GridLayoutManager {

    private static final String TAG = "NoBugGridLayoutManager";

    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // 数据与布局不同步时忽略本次布局，下一次刷新会重新布局
            Log.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }
}
