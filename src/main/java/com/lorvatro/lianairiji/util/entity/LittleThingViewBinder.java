/*
 * Binds LittleThingEntity items into rows of a multi-type RecyclerView list. onCreateViewHolder
 * inflates the row layout, ViewHolder caches its child views, and onBindViewHolder fills them for
 * each item. The image comes from the item's image string or a bundled fallback drawable. The
 * status text shows only for unfinished items. A row tap goes to the ClickInterface registered
 * through setOnclick.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.graphics.Paint;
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
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;

public class LittleThingViewBinder extends ItemViewBinder<LittleThingEntity, LittleThingViewBinder.ViewHolder> {

    /**
     * Reset from the holder's view on each bind, so it holds the context of the row bound most
     * recently.
     */
    private Context mContext;
    private ClickInterface clickInterface;

    public interface ClickInterface {
        void onEdit(View view, LittleThingEntity item);

        void onDelete(View view, LittleThingEntity item);
        void onView(View view, LittleThingEntity item);
    }

    /**
     * Replaces any earlier listener. While none is set, row taps are ignored, because the click
     * handler checks for null first.
     */
    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }



    @NonNull
    @Override
    protected LittleThingViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_little_thing, parent, false);

        return new LittleThingViewBinder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull LittleThingViewBinder.ViewHolder holder, @NonNull final LittleThingEntity item) {
        mContext = holder.itemView.getContext();

        // An empty image string and the value "0" both mean there is no picture, so either case
        // loads the bundled drawable instead. Glide is given the application context, so the
        // request follows the app's lifecycle rather than the row's screen.
        if (!TextUtils.isEmpty(item.getImg()) && !"0".equals(item.getImg())) {
            Glide.with(mContext.getApplicationContext())
                    .load(item.getImg())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.iv_image);
        } else {
            Glide.with(mContext.getApplicationContext())
                    .load(R.mipmap.ic_small_thing)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.iv_image);
        }

        holder.tv_title.setText(item.getTitle());
        // setFlags replaces all paint flags with only the underline flag. That clears
        // anti-aliasing, so the next line turns it back on.
        holder.tv_status.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.tv_status.getPaint().setAntiAlias(true);//抗锯齿

        // Only an is_finish of 0 shows the status text. Any other value, such as 1, sets it to
        // GONE, so it takes no space in the row.
        if (item.getIs_finish() == 0) {
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) {
                    clickInterface.onView(holder.itemView, item);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private TextView tv_title;
        private TextView tv_status;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_status = itemView.findViewById(R.id.iv_status);
        }
    }
}
