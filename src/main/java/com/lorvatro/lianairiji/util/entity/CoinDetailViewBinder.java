/*
 * Binds one coin history entry to a list row showing its remark, a signed amount and its formatted
 * time. onCreateViewHolder inflates the row and caches its three text views, and onBindViewHolder
 * fills them, choosing the sign and colour from the entry's io_type.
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
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.gift.GiftEntity;

/**
 * 钻石详情
 */
public class CoinDetailViewBinder extends ItemViewBinder<CoinDetailEntity, CoinDetailViewBinder.ViewHolder> {
    private Context mContext;
    private CoinDetailViewBinder.ClickInterface clickInterface;

    public void setOnclick(CoinDetailViewBinder.ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface ClickInterface {
        void onDelete(View view, GiftEntity entity);
        void onEdit(View view, GiftEntity entity);
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_coin_detail_history, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CoinDetailEntity item) {
        // The context is taken from the row view on each bind and is used only to resolve colour
        // resources.
        mContext = holder.itemView.getContext();
        holder.tv_reason.setText(item.getRemark());
        // io_type "2" marks an outgoing amount: a number of "50" shows as "-50" in the de_title_bg
        // colour. Any other value shows "+50" in color_01D169.
        if(item.getIo_type().equals("2")){
            holder.tv_money.setText("-"+item.getNumber());
            holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.de_title_bg));
        }else{
            holder.tv_money.setText("+"+item.getNumber());
            holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.color_01D169));
        }

        // add_time must be a numeric string, because Long.parseLong throws NumberFormatException
        // otherwise and the bind fails.
        holder.tv_time.setText(TimeUtils.getTime(Long.parseLong(item.getAdd_time())));

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private  TextView tv_money;
        private  TextView tv_time;
        private  TextView tv_reason;
        ViewHolder(View itemView) {
            super(itemView);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_reason = itemView.findViewById(R.id.tv_reason);

        }
    }

}
