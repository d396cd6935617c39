/*
 * Renders one VIP plan card per VipGuiGeEntity: the price, an optional description, per-day cost
 * or lifetime text, a discount badge, and a selected or normal background. A click on a card hands
 * its entity to the listener set through setItemClickListener. That listener must be set before
 * the list is shown, because the click handler calls it without a null check.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.AmountUtil;

public class VipSpecViewBinder extends ItemViewBinder<VipGuiGeEntity, VipSpecViewBinder.ViewHolder> {
    private VipSpecViewBinder.onItemClickListener itemClickListener;
    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_vip_payment,parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, VipGuiGeEntity item) {
        Context ctx = holder.itemView.getContext();
        // The price is parsed as an integer before formatting, so a non-numeric price throws
        // NumberFormatException during binding.
        holder.tv_pay_value.setText(AmountUtil.changeF2Y(ctx,String.valueOf(Integer.parseInt(item.getPrice()))));
        String alt = item.getAlt();
        // A null or whitespace-only alt hides the description instead of showing a blank line.
        if(TextUtils.isEmpty(alt == null ? "" : alt.trim()) ){
            //产品没有描述
            holder.tv_pay_desc.setVisibility(View.GONE);
        }else{
            holder.tv_pay_desc.setVisibility(View.VISIBLE);
            holder.tv_pay_desc.setText(item.getAlt());
        }
        // Titles matching either lifetime literal get the fixed lifetime text. Other plans show
        // price divided by num using integer division, e.g. price 1000 and num 30 give 33, which
        // is passed to AmountUtil.changeF2Y and wrapped as 仅需…元/天.
        if("永久会员".equals(item.getTitle().trim()) || "终身会员".equals(item.getTitle().trim())){
            holder.tv_value_desc1.setText("终身永久使用");
            holder.tv_discount.setVisibility(View.VISIBLE);
        }else{
            holder.tv_discount.setVisibility(View.GONE);
            String val = AmountUtil.changeF2Y(ctx,String.valueOf(Integer.parseInt(item.getPrice()) / Integer.parseInt(item.getNum())))+"元/天";
            holder.tv_value_desc1.setText("仅需"+val);
        }
        // This runs after the title branch, so a positive discount_day shows the badge even for a
        // plan whose branch hid it.
        if(item.getDiscount_day()>0){
            holder.tv_discount.setVisibility(View.VISIBLE);
        }

        holder.tv_pay_title.setText(item.getTitle());
        // isSelected picks the highlighted border drawable; otherwise the plain one is set
        // explicitly, which matters because holders are reused.
        if(item.isSelected) {
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment_selected);
        }else {
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onupdate(item);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_pay_value;
        private TextView tv_value_desc1;//仅需20元/天
        private TextView tv_pay_title;
        private TextView tv_value_desc2;
        private TextView tv_pay_desc;
        private ConstraintLayout cs_pay;
        private TextView tv_discount;
        ViewHolder(View itemView) {
            super(itemView);
            tv_pay_value = itemView.findViewById(R.id.tv_pay_value);
            tv_value_desc1 = itemView.findViewById(R.id.tv_value_desc1);
            tv_pay_title = itemView.findViewById(R.id.tv_pay_title);
            tv_value_desc2 = itemView.findViewById(R.id.tv_value_desc2);
            tv_pay_desc = itemView.findViewById(R.id.tv_pay_desc);
            cs_pay = itemView.findViewById(R.id.cs_pay);
            tv_discount = itemView.findViewById(R.id.tv_discount);
        }
    }

    public VipSpecViewBinder.onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(VipSpecViewBinder.onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface onItemClickListener{
        void onupdate(VipGuiGeEntity data);
    }
}
