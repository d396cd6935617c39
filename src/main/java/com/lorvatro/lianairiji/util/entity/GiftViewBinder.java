/*
 * Binds one gift record to a list row showing the gift's animated image and, on two lines, its
 * formatted time and name. ViewHolder looks up the row's views once, and onBindViewHolder fills
 * them on each bind.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.gift.GiftEntity;

/**
 * 用户礼物card
 */
public class GiftViewBinder extends ItemViewBinder<GiftEntity, GiftViewBinder.ViewHolder> {
    private Context mContext;
    private ClickInterface clickInterface;

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface ClickInterface {
        void onDelete(View view, GiftEntity entity);

        void onEdit(View view, GiftEntity entity);
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_gift_history, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull GiftEntity item) {
        mContext = holder.itemView.getContext();
        // Loading through the application context ties the Glide request to the application
        // lifecycle rather than to one screen. The cross-fade softens the swap when a recycled row
        // receives a new image.
        Glide.with(mContext.getApplicationContext())
                .load(item.getGif())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iv_image);



        // The " \n" puts the name on a second line under the time. add_time must parse as a long,
        // or Long.parseLong throws.
        holder.tv_date.setText(TimeUtils.getTime(Long.parseLong(item.getAdd_time()))+" \n"+item.getName());

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private TextView tv_date;


        ViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }

}
