/*
 * Binds MemoireEntity items to rows that show the title, description and time, plus a label saying
 * whether a matching calendar reminder exists. On API 23 and above it first checks the read and
 * write calendar permissions, and it queries the calendar through CalendarReminderUtils only when
 * nothing is missing. When the query is skipped, the label reports reminders as off. A row tap
 * that passes the double-click guard opens MemorieEditActivity with the entity as the "obj" extra.
 * The more button forwards to the ClickInterface set through setOnclick.
 */
package com.lorvatro.lianairiji.util.entity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.activity.MemorieEditActivity;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.CalendarReminderUtils;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;

import java.util.ArrayList;
import java.util.List;

public class MemoireViewBinder extends ItemViewBinder<MemoireEntity, MemoireViewBinder.ViewHolder> {

    private ClickInterface clickInterface;

    public interface ClickInterface {
        void onMoreClick(View view, MemoireEntity memoireEntity);
    }

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }


    @NonNull
    @Override
    protected MemoireViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.memoire_item_layout, parent, false);

        return new MemoireViewBinder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull MemoireViewBinder.ViewHolder holder, @NonNull final MemoireEntity memoireEntity) {
        final Context context = holder.itemView.getContext();
        holder.note_label_text.setText(memoireEntity.getTitle());
        holder.note_content_text.setText(memoireEntity.getDesc());
        holder.note_last_edit_text.setText( memoireEntity.getTime());
        // Passed to queryCalendarEvent as the event title to look for. It is built as the app
        // name, then the entity id in brackets, then the title. For example, id 7 and title "Trip"
        // give the app name followed by [7]Trip.
        String eventTitle = context.getString(R.string.app_name) + "[" + memoireEntity.getId() + "]" + memoireEntity.getTitle();
        boolean hasReminderEvent = false;
        boolean hasCalendarPermission = true;
        List permissionList = new ArrayList();
        // Runtime permission checks exist only from API 23. Below that version the flag stays true
        // and the calendar is queried directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //校验是否已具有日历读写权限
            permissionList.clear();
            if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {// 读取日历权限
                permissionList.add(Manifest.permission.READ_CALENDAR);
            }
            if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {// 写入日历权限
                permissionList.add(Manifest.permission.WRITE_CALENDAR);
            }
            //缺少权限时不查询日历事件
            if (permissionList.size() != 0) {
                hasCalendarPermission = false;
            }
        }

        // hasCalendarPermission stays true unless a calendar permission is missing.
        if (hasCalendarPermission) {
            // When permission is present, the calendar is queried again on each bind, including
            // when a row is recycled.
            hasReminderEvent = CalendarReminderUtils.queryCalendarEvent(context, eventTitle);
        }

        // A found event gives the green label. No event, or no permission to look, gives the red
        // label.
        if (hasReminderEvent) {
            holder.tv_open_close.setText("已开启提醒");
            holder.tv_open_close.setTextColor(Color.GREEN);
        } else {
            holder.tv_open_close.setText("提醒已关闭");
            holder.tv_open_close.setTextColor(Color.RED);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor starts only when noDoubleClick returns true; otherwise the tap is
                // dropped.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(context, MemorieEditActivity.class);
                    // The entity is sent whole as the "obj" extra, so MemoireEntity has to be a
                    // type that Intent.putExtra accepts, such as Serializable or Parcelable.
                    intent.putExtra("obj", memoireEntity);
                    context.startActivity(intent);
                }
            }
        });

        holder.note_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) {
                    // The more button itself, not the whole row, is passed as the view argument.
                    clickInterface.onMoreClick(holder.note_more, memoireEntity);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView note_label_text;
        private TextView note_content_text;
        private TextView note_last_edit_text;
        private ImageButton note_more;
        private TextView tv_open_close;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            note_label_text = itemView.findViewById(R.id.note_label_text);
            note_content_text = itemView.findViewById(R.id.note_content_text);
            note_last_edit_text = itemView.findViewById(R.id.note_last_edit_text);
            note_more = itemView.findViewById(R.id.note_more);
            tv_open_close = itemView.findViewById(R.id.tv_open_close);

        }
    }
}
