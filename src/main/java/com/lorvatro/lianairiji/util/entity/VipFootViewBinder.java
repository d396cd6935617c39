/*
 * Binds a VipFootEntity row in a multitype list to the inflated VIP payment footer layout; the
 * holder looks up the agreement text view once when it is created, and binding reads nothing from
 * the entity.
 */
package com.lorvatro.lianairiji.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;

public class VipFootViewBinder extends ItemViewBinder<VipFootEntity, VipFootViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so layout params resolve.
        View rootView = inflater.inflate(R.layout.layout_vip_pay_footer,parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, VipFootEntity localEntity) {
        holder.itemView.getContext();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_agreement;
        ViewHolder(View itemView) {
            super(itemView);
            tv_agreement = itemView.findViewById(R.id.tv_agreement);
        }
    }
}
