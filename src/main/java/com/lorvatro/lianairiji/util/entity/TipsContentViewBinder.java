/*
 * Renders a TipsContentEntity as a single text row. onCreateViewHolder inflates item_content_view,
 * and ViewHolder caches its text view. onBindViewHolder copies the entity's content into that
 * view, replacing whatever a recycled row showed before.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;

public class TipsContentViewBinder extends ItemViewBinder<TipsContentEntity, TipsContentViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected TipsContentViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_content_view, parent, false);

        return new TipsContentViewBinder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TipsContentViewBinder.ViewHolder holder, @NonNull final TipsContentEntity entity) {
        final Context mContext = holder.itemView.getContext();

        // A null content leaves the view empty, because TextView treats null text as empty.
        holder.tv_view_content.setText(entity.getContent());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_view_content;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not repeat the findViewById search.
            tv_view_content = itemView.findViewById(R.id.tv_view_content);
        }
    }
}
