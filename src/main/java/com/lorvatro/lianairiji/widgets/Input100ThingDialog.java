/*
 * Centered, full-width dialog that asks for a list name; the constructor inflates the layout,
 * sizes the window and routes taps on the clear icon and on both buttons to onClick. Cancel calls
 * onCancel and closes the dialog. OK trims the text and either shows a toast when it is empty or
 * passes it to onConfirm, then closes the dialog in both cases. A listener must be set with
 * setOnButtonClickListener before either button is tapped.
 */
package com.lorvatro.lianairiji.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

public class Input100ThingDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for building the empty-name toast.
     */
    private Context mContext;
    private SharedPreferencesSettings sps;
    public Button tv_cancel; // 返回事件
    public Button tv_ok;
    public EditText et_xiangce_name;
    private ImageView iv_clean;
    /**
     * Receiver for button results; it is null until setOnButtonClickListener is called, and
     * onClick uses it without a check.
     */
    private OnButtonClickListener onButtonClickListener;

    public Input100ThingDialog(Context context) {
        super(context, R.style.easy_dialog_style);
        setContentView(R.layout.layout_input_100thing_dialog);
        this.mContext = context;
        sps = new SharedPreferencesSettings(context);
        // The window spans the parent's width, wraps its height and sits centered, and a touch
        // outside it cancels the dialog.
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        this.iv_clean = findViewById(R.id.iv_clean);
        this.iv_clean.setOnClickListener(this);
        this.et_xiangce_name = findViewById(R.id.et_xiangce_name);
        this.tv_ok = findViewById(R.id.tv_ok);
        this.tv_cancel = findViewById(R.id.tv_cancel);
        this.tv_ok.setOnClickListener(this);
        this.tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The listener runs before dismiss, so the dialog is still showing while it runs.
                onButtonClickListener.onCancel();
                dismiss();
                break;
            case R.id.tv_ok:
                // Because of trim, input of only spaces counts as empty: "   " becomes "" and gets
                // the toast.
                String listName=et_xiangce_name.getText().toString().trim();
                if (TextUtils.isEmpty(listName)){
                    Toast.makeText(mContext,"清单名称不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    onButtonClickListener.onConfirm(listName);
                }
                // The dialog closes on OK even when the name was rejected, so onConfirm is not
                // called for that tap.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null makes the next Cancel or OK tap throw
     * NullPointerException in onClick.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return this.onButtonClickListener;
    }

    /**
     * onCancel is for cancel. onConfirm is for OK and receives a non-empty trimmed name.
     */
    public interface OnButtonClickListener {
        void onCancel();

        void onConfirm(String listName);
    }

}
