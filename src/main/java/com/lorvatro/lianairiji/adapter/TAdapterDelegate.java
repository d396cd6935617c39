package com.lorvatro.lianairiji.adapter;

/**
 * For each position, says whether the item is enabled and which TViewHolder class binds it.
 */
public interface TAdapterDelegate {
    boolean enabled(int i);

    Class<? extends TViewHolder> viewHolderAtPosition(int i);

    int getViewTypeCount();
}
