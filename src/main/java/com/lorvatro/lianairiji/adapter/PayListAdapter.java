/*
 * Draws one payment option row per VipGuiGeEntity, showing its title and alt text, and marks the
 * row chosen through setSelected. Rows reuse recycled views through a tagged holder, and setType
 * decides whether the alt text is hidden.
 */
package com.lorvatro.lianairiji.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.util.entity.VipGuiGeEntity;

public class PayListAdapter extends BaseAdapters {

    /**
     * -1 matches no position, so no row starts highlighted.
     */
    private int selected = -1;
    private Context context;
    private int type;

    public PayListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Does not redraw, so set it before the list is shown or notify afterwards.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up child views once per new row; later binds read the holder back
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pay, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The raw parent type makes getItem return Object, so every item must be a VipGuiGeEntity
        // or this cast fails.
        VipGuiGeEntity model = (VipGuiGeEntity) getItem(position);

        // setFlags replaces all paint flags with strike-through alone, which drops anti-aliasing,
        // so the next line turns it back on.
        holder.tv_item_pay_old_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_item_pay_old_money.getPaint().setAntiAlias(true);
        holder.mTvItemPayMoney.setText(model.getTitle());
        holder.mTvItemPayCoin.setText(model.getAlt());
        if (1 == type)
            holder.mTvItemPayCoin.setVisibility(View.GONE);
        // Both branches set a background so a recycled row never keeps an old highlight; after
        // setSelected(2), only position 2 gets the selected drawable.
        if (selected == position) {
            holder.mLlItemPay.setBackgroundResource(R.drawable.icon_chongzhi_chose_selected);
        } else {
            holder.mLlItemPay.setBackgroundResource(R.drawable.icon_chongzhi_chose_normal);
        }
        return convertView;
    }
    private class ViewHolder {

        public TextView mTvItemPayMoney;
        public TextView mTvItemPayCoin;
        public LinearLayout mLlItemPay;
        private TextView tv_item_pay_old_money;

        public ViewHolder(View convertView) {
            tv_item_pay_old_money = convertView.findViewById(R.id.tv_item_pay_old_money);
            mTvItemPayMoney = convertView.findViewById(R.id.tv_item_pay_money);
            mTvItemPayCoin = convertView.findViewById(R.id.tv_item_pay_coin);
            mLlItemPay = convertView.findViewById(R.id.ll_item_pay);
        }
    }
}
