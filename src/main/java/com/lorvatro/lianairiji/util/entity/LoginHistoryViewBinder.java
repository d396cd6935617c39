/*
 * Shows one line per login record. onBindViewHolder formats the record's login time stamp as a
 * date through TimeUtils and appends a fixed note about a manual login or an app opening. A
 * listener for copy and delete callbacks can be stored through setOnclick, but the bind step shown
 * here attaches no click handlers to the row.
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
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.TimeUtils;

public class LoginHistoryViewBinder extends ItemViewBinder<LoginHistoryEntity, LoginHistoryViewBinder.ViewHolder> {

    private ClickInterface clickInterface;

    public interface ClickInterface {
        void onCopyClick(int type, HistoryEntity item);

        void onDeleteClick(int type, HistoryEntity item);
    }

    /**
     * Stores the listener, replacing any earlier one.
     */
    public void setOnclick(LoginHistoryViewBinder.ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_login_history, parent, false);

        return new LoginHistoryViewBinder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final LoginHistoryEntity item) {
        final Context mContext = holder.itemView.getContext();
        // null is passed as the second argument, so TimeUtils alone decides how the date is
        // written. The fixed note is appended after the date, so a different time changes only the
        // leading part of the text.
        holder.tv_time.setText(TimeUtils.timeStamp2Date(item.getLogin_time(), null) +"有手动登录或打开APP记录");
        final SharedPreferencesSettings sp=new SharedPreferencesSettings(mContext);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_time;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
