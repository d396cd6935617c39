/*
 * Binds a saved copy-text history entry to a card showing its text and time, with copy and delete
 * buttons. Opening the detail screen and copying are gated behind a VIP flag read from
 * SharedPreferences. Both actions check vipState on each click, and when it is not "1" a dialog
 * that cannot be cancelled offers a route to VipPayActivity. Copy and delete are forwarded to the
 * ClickInterface set through setOnclick, and those buttons do nothing while it is unset.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.activity.WenAnHistoryDetailActivity;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

/**
 * 历史文案 card
 */
public class HistoryEntityViewBinder extends ItemViewBinder<HistoryEntity, HistoryEntityViewBinder.ViewHolder> {

    /**
     * The interface is read at click time, so it can be set after rows are already bound.
     */
    private  ClickInterface clickInterface;

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface ClickInterface {
        /**
         * This binder passes position 0 to both methods, so implementations must find the entry by
         * the entity, not by the position.
         */
        void onCopyClick(int position, HistoryEntity historyEntity);
        void onDeleteClick(int position, HistoryEntity localEntity);
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_local, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull HistoryEntity item) {
        Context mContext = holder.itemView.getContext();
            // 历史文案
            holder.tv_wenancontent.setText(item.getWenanContent());
            holder.tv_time.setText(item.getTime());

        // The VIP flag is read inside each click handler rather than at bind time, so a change to
        // vipState takes effect on the next click without rebinding.
        SharedPreferencesSettings sps = new SharedPreferencesSettings(mContext );



        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if(PreventDoubleClickUtil.noDoubleClick()) {
                                                   // trim() tolerates whitespace around the stored
                                                   // value. A missing key yields "", which leads to the
                                                   // VIP dialog.
                                                   String vip = sps.getPreferenceValue("vipState","").trim();
                                                   if("1".equals(vip) ) {
                                                       Intent dig = new Intent(mContext, WenAnHistoryDetailActivity.class);
                                                       // putExtra accepts the entry only because
                                                       // HistoryEntity is Serializable or Parcelable. The
                                                       // detail screen reads it back under the "obj" key.
                                                       dig.putExtra("obj", item);
                                                       mContext.startActivity(dig);
                                                   }else{
                                                       showNormalDialog2("开通VIP会员，解锁功能",mContext);
                                                   }
                                                   }
                                               }
                                           });
            holder.btn_copy.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if( clickInterface != null){
                                                           String vip = sps.getPreferenceValue("vipState","").trim();
                                                           if("1".equals(vip) ) {
                                                               clickInterface.onCopyClick(0,item);
                                                           }else{
                                                               showNormalDialog2("开通VIP会员，解锁功能",mContext);
                                                           }
                                                       }
                                                   }
                                               });
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         if( clickInterface != null){
                                                             // Delete is forwarded without the VIP check that
                                                             // copy applies.
                                                             clickInterface.onDeleteClick(0,item);
                                                         }
                                                     }
                                                 });

    }

    /**
     * The dialog is built on the row's context. setCancelable(false) means the back key and taps
     * outside do not close it, so the user must choose one of the two buttons.
     */
    private void showNormalDialog2(String message,Context mContext){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(message);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent dig = new Intent(mContext, VipPayActivity.class);
                        mContext.startActivity(dig);

                        dialog.dismiss();
                    }
                });
        // An empty listener is enough here, because an AlertDialog button closes the dialog after
        // its listener runs.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_wenancontent;
        private TextView tv_time;
        private Button btn_copy;
        private Button btn_delete;


        ViewHolder(View itemView) {
            super(itemView);
            tv_wenancontent = itemView.findViewById(R.id.tv_wenancontent);
            tv_time = itemView.findViewById(R.id.tv_time);
            btn_copy = itemView.findViewById(R.id.btn_copy);
            btn_delete = itemView.findViewById(R.id.btn_delete);

        }
    }

}
