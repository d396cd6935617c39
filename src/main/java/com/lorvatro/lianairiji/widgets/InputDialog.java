/*
 * A dialog collects a name and reports it through an OnButtonClickListener. The constructor
 * inflates the layout, sizes the window and routes clicks on the OK and cancel buttons and the
 * clear icon to onClick. setXiangCeName can prefill the field before the dialog is shown. Because
 * onClick calls the listener without a null check, setOnButtonClickListener must be called before
 * either button can be tapped.
 */
package com.lorvatro.lianairiji.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

/**
 * Description:
 * 添加相册dialog，相册名输入框
 */

public class InputDialog extends Dialog implements View.OnClickListener {
    public Button tv_ok;
    public Button tv_cancel;
    public EditText et_xiangce_name;
    private ImageView iv_clean;

    private OnButtonClickListener onButtonClickListener;

    /**
     * onConfirm is the confirm path and only ever gets a non-empty trimmed name; onCancel is the
     * cancel path.
     */
    public interface OnButtonClickListener{
        void onConfirm(String xiangCeName);
        void onCancel();
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    private Context mContext;
    private SharedPreferencesSettings sps;

    public InputDialog(Context context) {
        super(context, R.style.easy_dialog_style);
        setContentView(R.layout.layout_input_dialog);
        mContext = context;
        sps = new SharedPreferencesSettings(context);
        Window window = getWindow();
        // The window must be sized after setContentView: it spans the screen width, and its height
        // follows the layout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // A touch outside closes the dialog without calling onCancel, because only the cancel
        // button's branch reaches the listener.
        setCanceledOnTouchOutside(true);

        iv_clean= (ImageView) findViewById(R.id.iv_clean);
        iv_clean.setOnClickListener(this);
        et_xiangce_name= (EditText) findViewById(R.id.et_xiangce_name);
        tv_ok = (Button) findViewById(R.id.tv_ok);
        tv_cancel = (Button) findViewById(R.id.tv_cancel);

        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    public void setXiangCeName(String xiangCeName) {
        this.et_xiangce_name.setText(xiangCeName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ok:
                // Trimming turns an all-space entry such as "   " into "", so it takes the toast
                // branch instead of being confirmed.
                String xiangCeName = et_xiangce_name.getText().toString().trim();
                if (TextUtils.isEmpty(xiangCeName)){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.xiangce_name_is_not_empty), Toast.LENGTH_SHORT).show();
                }else{
                    onButtonClickListener.onConfirm(xiangCeName);
                }
                // This runs after both branches, so the dialog also closes after the empty-name
                // toast.
                this.dismiss();
                break;
            case R.id.tv_cancel:
                onButtonClickListener.onCancel();
                this.dismiss();
                break;
        }
    }
}
