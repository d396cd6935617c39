/*
 * Shows image rows. Glide loads the item's image with a cross-fade, the date comes from parsing
 * add_time, and an image tap forwards to onDetail. The delete icon appears only when the stored
 * "userCode" preference equals the item's user_id. A tap on that icon forwards to onDelete through
 * the ClickInterface set with setOnclick.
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
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.TimeUtils;

public class PicassoImageViewBinder extends ItemViewBinder<PicassoImageBean, PicassoImageViewBinder.ViewHolder> {


    public interface ClickInterface {
        void onDetail(View view, PicassoImageBean item);

        void onEdit(View view, PicassoImageBean item);

        void onDelete(View view, PicassoImageBean item);
    }

    /**
     * Null until setOnclick is called; both click handlers check it before calling.
     */
    private ClickInterface clickInterface;

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_image, parent, false);

        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final PicassoImageBean item) {
        final Context mContext = holder.itemView.getContext();
        Glide.with(mContext.getApplicationContext())
                .load(item.getImg())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iv_image);

        // add_time is parsed to a long before formatting, so empty or non-numeric text throws.
        holder.tv_date.setText(TimeUtils.getTime(Long.parseLong(item.getAdd_time())));

        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) {
                    clickInterface.onDetail(holder.iv_image, item);
                }
            }
        });

        // A new SharedPreferencesSettings is built on each bind to read the current user code,
        // with "" as the default.
        SharedPreferencesSettings sp=new SharedPreferencesSettings(mContext);
        String userCode=sp.getPreferenceValue("userCode","");
        // A null user_id never matches and hides the icon. The icon shows only for an exact string
        // match, for example "42" against "42".
        if (userCode.equals(item.getUser_id())){
            holder.iv_delete.setVisibility(View.VISIBLE);
        }else {
            holder.iv_delete.setVisibility(View.GONE);
        }

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) {
                    clickInterface.onDelete(holder.iv_delete, item);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private TextView tv_date;
        private ImageView iv_delete;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }
}
