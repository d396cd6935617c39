/*
 * Binds one anniversary entry to a row showing its title, its date and a day count labelled as
 * days left or days passed. The count comes from TimeUtils.getSignedDifferDays between the entry's
 * date and today. A tap on the row opens JiNianRiEditActivity with the entry, and the more button
 * reports itself and the entry to the ClickInterface set through setOnclick.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.activity.JiNianRiEditActivity;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.TimeUtils;

import java.text.ParseException;

/**
 * 全部纪念日
 */
public class JiNianBenViewBinder extends ItemViewBinder<JiNianRiEntity, JiNianBenViewBinder.ViewHolder> {

    private ClickInterface clickInterface;
    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface ClickInterface {
        void onMoreClick(View view, JiNianRiEntity localEntity);
    }

    @Override
    protected JiNianBenViewBinder.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.jinianri_item_layout, parent, false);
        return new JiNianBenViewBinder.ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull JiNianBenViewBinder.ViewHolder holder, @NonNull JiNianRiEntity jiNianRiEntity) {
        final Context context = holder.itemView.getContext();

        holder.note_label_text.setText(jiNianRiEntity.getTitle());
        // The raw date string is shown as it is, and the day count below parses the same string.
        holder.note_content_text.setText(jiNianRiEntity.getDate());

        try {

            // A negative difference is shown as days remaining: -5 becomes "5" with "还有". A
            // difference of 0 or more is shown unchanged with "经历", so 12 gives "12".
            Long openDay = TimeUtils.getSignedDifferDays(jiNianRiEntity.getDate(), TimeUtils.getCurrDate());
            if(openDay < 0){
                // 这里需要颠倒符号
                Long daysLeft = 0 - openDay ;
                holder.tv_open_close.setText(daysLeft+"");
                holder.tv_type.setText("还有");
            }else{
                holder.tv_open_close.setText(openDay+"");
                holder.tv_type.setText("经历");
            }

        } catch (ParseException e) {
            // On a parse failure only the stack trace is printed, and tv_open_close and tv_type
            // keep whatever text they already hold.
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen opens only when the double-click guard allows it, with the entry
                // passed as the "obj" extra.
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    Intent dig = new Intent(context, JiNianRiEditActivity.class);
                    dig.putExtra("obj",jiNianRiEntity);
                    context.startActivity(dig);
                }
            }
        });
        holder.note_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( clickInterface != null ){
                    // The button itself is passed as the view argument, together with the entry.
                    clickInterface.onMoreClick(holder.note_more,jiNianRiEntity);
                }
            }
        });

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView note_label_text;
        private TextView note_content_text;
        private ImageButton note_more;
        private TextView tv_open_close;
        private TextView tv_type;
        ViewHolder(View item) {
            super(item);
            note_label_text = item.findViewById(R.id.note_label_text);
            note_content_text = item.findViewById(R.id.note_content_text);
            note_more = item.findViewById(R.id.note_more);
            tv_open_close = item.findViewById(R.id.tv_open_close);
            tv_type = item.findViewById(R.id.tv_type);
        }
    }

}
