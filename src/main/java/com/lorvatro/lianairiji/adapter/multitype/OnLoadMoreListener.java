package com.lorvatro.lianairiji.adapter.multitype;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the user scrolls down to the list's last row. Layout passes report a
 * scroll of 0, and the list may not be changed during them, so they are skipped.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {
    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (dy > 0 && manager instanceof LinearLayoutManager && manager.getItemCount() > 0
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            onLoadMore();
        }
    }
}
