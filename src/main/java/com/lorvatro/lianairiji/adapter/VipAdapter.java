/*
 * Lists VIP plans, one VipGuiGeEntity per row, with the chosen row shown by a check icon and a
 * selected background. Tapping a row reports its position to the callback set through
 * setItemClickCallback. The adapter does not change its own selection, so the callback has to call
 * setSelected to move the highlight.
 */
package com.lorvatro.lianairiji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.util.entity.VipGuiGeEntity;
import com.lorvatro.lianairiji.widgets.NoScrollListView;

public class VipAdapter extends BaseAdapters {

    /**
     * -1 matches no position, so nothing is marked until setSelected is called.
     */
    private int selected = -1;
    private ItemClick click;

    public VipAdapter(Context context) {
        super(context);
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_vip_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VipGuiGeEntity entity = (VipGuiGeEntity) getItem(position);
        holder.mTvVipTitle.setText(entity.getTitle());
        holder.mTvVipMoney.setText(entity.getAlt());
        // Icon and background are set in both branches because recycled views may carry the
        // previous row's state.
        if (selected == position) {
            holder.mIvSelected.setVisibility(View.VISIBLE);
            holder.mRlVipItem.setBackgroundResource(R.drawable.vip_item_selected);
        } else {
            holder.mIvSelected.setVisibility(View.GONE);
            holder.mRlVipItem.setBackgroundResource(R.drawable.vip_item_normal);
        }
        // A fresh listener is attached on each bind so it carries this row's position, not the one
        // the recycled view was first built for.
        holder.mRlVipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered, taps are ignored.
                if (click != null) {
                    click.onClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Looks up the row's child views once, when the row is inflated.
     */
    private class ViewHolder {

        public TextView mTvVipTitle;
        public TextView mTvVipMoney;
        public TextView mTvVipTxt;
        public NoScrollListView mNsgvVipDetail;
        public RelativeLayout mRlVipItem;
        public ImageView mIvSelected;

        public ViewHolder(View convertView) {
            mTvVipTitle = convertView.findViewById(R.id.tv_vip_title);
            mTvVipMoney = convertView.findViewById(R.id.tv_vip_money);
            mTvVipTxt = convertView.findViewById(R.id.tv_vip_txt);
            mNsgvVipDetail = convertView.findViewById(R.id.nslv_vip_detail);
            mRlVipItem = convertView.findViewById(R.id.rl_vip_item);
            mIvSelected = convertView.findViewById(R.id.iv_vip_selected);
        }
    }

    public void setItemClickCallback(ItemClick call) {
        click = call;
    }

    public interface ItemClick {
        void onClick(int position);
    }
}
