/*
 * Shows each WenAnEntity's text in a row with a copy button. The button forwards the entity to a
 * ClickInterface registered through setOnclick, and taps on the rest of the row only call
 * PreventDoubleClickUtil.noDoubleClick.
 */
package com.lorvatro.lianairiji.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;

public class WenAnViewBinder extends ItemViewBinder<WenAnEntity, WenAnViewBinder.ViewHolder> {
    private ClickInterface clickInterface;

    public interface ClickInterface{
        void onCopyClick(int position, WenAnEntity localEntity);
    }

    public void setOnclick(ClickInterface clickInterface){
        this.clickInterface = clickInterface;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_wenan,parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, WenAnEntity localEntity) {
        holder.tv_wenancontent.setText(localEntity.getWenanContent());
        // The row click listener is rebound each time a holder is reused, replacing the listener
        // from the previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreventDoubleClickUtil.noDoubleClick();
            }
        });

        // Copy taps are ignored until a ClickInterface is registered. The position argument is
        // always 0, not the row's adapter position, so callers must identify the text by the
        // entity passed with it.
        holder.btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickInterface != null){
                    clickInterface.onCopyClick(0, localEntity);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_wenancontent;
        private Button btn_copy;
        ViewHolder(View itemView) {
            super(itemView);
            tv_wenancontent = itemView.findViewById(R.id.tv_wenancontent);
            btn_copy = itemView.findViewById(R.id.btn_copy);
        }
    }
}
