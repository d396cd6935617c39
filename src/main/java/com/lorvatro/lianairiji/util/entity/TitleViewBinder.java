/*
 * Renders a TitleEntity as a heading row. item_title_view is inflated once per holder and its text
 * view is cached. Each bind writes the entity's title into that view, overwriting the text a
 * recycled row still holds.
 */
package com.lorvatro.lianairiji.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;

public class TitleViewBinder extends ItemViewBinder<TitleEntity, TitleViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected TitleViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_title_view, parent, false);

        return new TitleViewBinder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleViewBinder.ViewHolder holder, @NonNull final TitleEntity entity) {
        // Set on each bind, even for a null title, so a reused holder does not keep an old
        // heading.
        holder.tv_view_title.setText(entity.getTitle());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_view_title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_view_title = itemView.findViewById(R.id.tv_view_title);
        }
    }
}
