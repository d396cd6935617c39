/*
 * Inflates one power row per item and reuses recycled rows through a tagged holder that keeps the
 * tv_power text view.
 */
package com.lorvatro.lianairiji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvatro.lianairiji.R;

public class VipPowerAdapter extends BaseAdapters {

    public VipPowerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder is filled only on inflation; recycled views hand it back from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_power_layout, null);
            holder = new ViewHolder();
            holder.tvPower = convertView.findViewById(R.id.tv_power);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvPower;

    }
}
