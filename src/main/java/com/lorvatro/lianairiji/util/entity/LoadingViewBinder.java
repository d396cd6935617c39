/*
 * Renders the loading row for LoadingBean items from a layout that holds a progress bar. Binding
 * changes nothing, so the row shows whatever the inflated layout defines.
 */
package com.lorvatro.lianairiji.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;

public class LoadingViewBinder extends ItemViewBinder<LoadingBean, LoadingViewBinder.ViewHolder> {


    @NonNull
    @Override
    protected LoadingViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_loading, parent, false);

        return new LoadingViewBinder.ViewHolder(root);
    }

    /**
     * There is no per-item state, because LoadingBean has no fields, so a recycled row needs no
     * update.
     */
    @Override
    protected void onBindViewHolder(@NonNull LoadingViewBinder.ViewHolder holder, @NonNull final LoadingBean item) {

    }


    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when the holder is built; the bind step does not touch it.
         */
        private ProgressBar progressBar;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_footer);
        }
    }
}
