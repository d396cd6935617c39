/*
 * Sends user-entered feedback text to the server and closes the screen on success. Submit stores
 * the EditText text in content, shows a progress dialog and calls request with code 21.
 * doInBackground reads content to call submitOpinionFeedback, and onSuccess or onFailure dismisses
 * the dialog. A JSON status_code of 200 shows a thank-you toast and finishes; any other code shows
 * the server's message.
 */
package com.lorvatro.lianairiji.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_submit;
    private EditText ed_feed;
    /**
     * Set on submit and read by doInBackground, so it must be assigned before request(21).
     */
    String content = "";
    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulatory_complaints);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);

        ed_feed = (EditText) findViewById(R.id.ed_feed);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.tv_submit:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    content = ed_feed.getText().toString();
                    // isEmpty does not trim, so text made only of whitespace passes this check and
                    // is sent.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(FeedbackActivity.this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog stays up until onSuccess or onFailure dismisses it.
                        DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                        request(21);
                    }
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            // Must match the code passed to request in onClick.
            case 21:
                //意见反馈
                return action.submitOpinionFeedback(content);
        }

        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismissed before the null check, so a null result still clears the dialog.
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 21:
                try {
                    String json = (String) result;
                    JSONObject obj = new JSONObject(json);
                    // A status_code that cannot be read as an int throws and lands in the catch,
                    // with no toast shown.
                    int status_code = obj.getInt("status_code");
                    if (status_code == 200) {
                        Toast.makeText(FeedbackActivity.this, "提交成功,感谢您的反馈", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FeedbackActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Only the dialog is dismissed. No message is shown and the screen stays open with the
        // typed text.
        DialogMaker.dismissProgressDialog();
    }


}
