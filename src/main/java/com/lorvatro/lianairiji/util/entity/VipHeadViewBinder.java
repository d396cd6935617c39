/*
 * Fills the VIP payment header row by inflating the header layout and caching its avatar, nickname
 * and hint views. On each bind it writes the stored user name and phone from
 * SharedPreferencesSettings into the two text views. The entity carries no data; every shown value
 * comes from preferences.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

public class VipHeadViewBinder extends ItemViewBinder<VipHeadEntity, VipHeadViewBinder.ViewHolder> {
    SharedPreferencesSettings sps;
    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.layout_vip_pay_header,parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, VipHeadEntity localEntity) {
        Context ctx = holder.itemView.getContext();
        // A new settings helper is built on each bind from the row's context, so the latest saved
        // values are shown each time; the field only keeps the most recent helper.
        sps = new SharedPreferencesSettings(ctx);
        holder.tv_nick.setText(sps.getPreferenceValue("userName",""));
        holder.tv_vip_hint.setText(sps.getPreferenceValue("userPhone",""));
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_avatar;
        private TextView tv_nick;
        private TextView tv_vip_hint;
        ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_nick = itemView.findViewById(R.id.tv_nick);
            tv_vip_hint = itemView.findViewById(R.id.tv_vip_hint);
        }
    }
}
