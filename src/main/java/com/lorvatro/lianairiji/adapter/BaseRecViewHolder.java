/*
 * A plain RecyclerView holder that only keeps the row view passed to it.
 */
package com.lorvatro.lianairiji.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecViewHolder extends RecyclerView.ViewHolder {

    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}
