/*
 * Binds one photo album to a card with a cover image, name, photo count and edit and delete icons.
 * A tap on the row opens XiangCeXiangPianListActivity with the album. Ownership is decided on each
 * bind by comparing the stored userCode preference with the album's user_id, and this decides
 * whether the delete icon is shown. Edit and delete taps are forwarded to the ClickInterface given
 * to setOnclick.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.lorvatro.lianairiji.activity.XiangCeXiangPianListActivity;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

/**
 * 图像card
 */
public class ImageCategoryViewBinder extends ItemViewBinder<ImageCategoryEntity, ImageCategoryViewBinder.ViewHolder> {
    private Context mContext;
    private ClickInterface clickInterface;

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface ClickInterface {
        void onDelete(View view, ImageCategoryEntity entity);
        void onEdit(View view, ImageCategoryEntity entity);
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_image_category, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ImageCategoryEntity item) {
        Context context = holder.itemView.getContext();
        mContext = context;

        // An empty value or the literal "0" means the album has no cover. Both branches load into
        // the view, so a recycled row never keeps the previous album's image.
        if(!TextUtils.isEmpty(item.getImg())  && !"0".equals(item.getImg())){
            Glide.with(context.getApplicationContext())
                    .load(item.getImg())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.iv_image);
        }else{
            Glide.with(context.getApplicationContext())
                    .load(R.mipmap.icon_xdxc)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.iv_image);
        }

        holder.tv_title.setText(item.getName());
        SharedPreferencesSettings sps = new SharedPreferencesSettings(context );
        // Both branches set the text and the delete icon's visibility, so a recycled row does not
        // carry over another album's state. With photos_count 12, the owner sees 12 followed by
        // the R.string.zhang text, and others see the same plus a note that only the creator can
        // delete.
        if(sps.getPreferenceValue("userCode","").equals(item.getUser_id())){ // 用户id等于创建者id
            holder.tv_count.setText(item.getPhotos_count()+context.getString(R.string.zhang));
            holder.iv_delete.setVisibility(View.VISIBLE);
        }else{
            holder.tv_count.setText(item.getPhotos_count()+context.getString(R.string.zhang)+" (仅创建者可删除)");
            holder.iv_delete.setVisibility(View.GONE);
        }


        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( clickInterface != null){
                    // This is reached only for the owner, because the icon is GONE for everyone
                    // else.
                    clickInterface.onDelete(holder.iv_delete,item);
                }
            }
        });
        // Edit is forwarded without the ownership check that governs the delete icon.
        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( clickInterface != null){
                    clickInterface.onEdit(holder.iv_edit,item);
                }
            }
        });


        // This row click has no double-click guard. The album is passed as the "obj" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dig = new Intent(context, XiangCeXiangPianListActivity.class);
                dig.putExtra("obj",item);
                context.startActivity(dig);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private TextView tv_title;
        private TextView tv_count;
        private ImageView iv_delete;
        private ImageView iv_edit;

        ViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_edit = itemView.findViewById(R.id.iv_edit);
        }
    }

}
