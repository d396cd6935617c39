package com.lorvatro.lianairiji.adapter;

/**
 * The view holder classes that a TAdapterDelegate names for its positions.
 */
public abstract class TViewHolder {
}
