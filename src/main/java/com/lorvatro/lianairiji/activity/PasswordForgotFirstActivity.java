/*
 * Resets the password without a login, using two requests that share state through fields. The SMS
 * button sends the trimmed phone through action.sendSms; on a "200" status_code the response's
 * data is stored in smsNo and the button starts a two-minute countdown. The next button checks the
 * phone, the code and two matching passwords, then sends phone, password, code and smsNo through
 * action.forgotPasswordWithoutLogin, and closes the screen when "code" is "200". smsNo is null
 * until an SMS request succeeds on this screen.
 */
package com.lorvatro.lianairiji.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.CommonUtil;
import com.lorvatro.lianairiji.util.CountDownTimerUtils;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

public class PasswordForgotFirstActivity extends BaseActivity implements View.OnClickListener {

    private ImageView  iv_left;
    private TextView tv_base_title,tv_right,btn_getsms;
    private EditText et_password,et_password_comfirm,et_phone,et_sms;
    private Button  btn_next;
    /**
     * Each tap re-reads the fields into these; smsNo keeps the data value from the latest
     * successful SMS response.
     */
    private String phone,sms,password,password_comfirm,smsNo;
    private BroadcastReceiver mBroadcastReceiver;

    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordForgotFirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change_first);
        ZZApplication.getInstance().addActivity(this);

        // The bar is first made opaque white, then given dark icons on API 23+, so the icons stay
        // readable.
        handleMaterialStatusBar();
        //检查版本是否是6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarMode(this,true);//只有6.0系统以上可以去除状态栏背景色 改变字体颜色  黑色模式
        }

        // The two password fields are found here and the rest in initView; onClick reads all four,
        // so both lookups must run before any tap.
        et_password = (EditText)findViewById(R.id.et_password);
        et_password_comfirm = (EditText) findViewById(R.id.et_password_comfirm);


        initView();
        initListener();
    }

    /**
     * Below API 21 this does nothing. Otherwise translucency is cleared and bar backgrounds
     * enabled, so the white colour applies.
     */
    private void handleMaterialStatusBar() {
        // Not supported in APK level lower than 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * Sets or clears only the light-status-bar bit in the decor's flags and keeps the others;
     * below API 23 it returns at once.
     */
    public static void setStatusBarMode(Activity activity, boolean bDarkIcon) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        } else {
            Window window = activity.getWindow();
            View decor = window.getDecorView();
            if (decor != null) {
                int ui = decor.getSystemUiVisibility();
                if (bDarkIcon) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            }
        }
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);

        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.my_forgot_password);

        btn_getsms = (TextView) findViewById(R.id.btn_getsms);

        et_phone = (EditText)findViewById(R.id.et_phone);
        et_sms = (EditText)findViewById(R.id.et_sms);

        btn_next = (Button)findViewById(R.id.btn_next);

    }

    private void initListener() {
        // Runs after initView because it uses the views that method finds.
        iv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_getsms.setOnClickListener(this);

        btn_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_getsms:
                phone = et_phone.getText().toString().trim();
                // An empty phone shows a toast; a non-empty phone is sent only if
                // CommonUtil.isMobile accepts it, and otherwise nothing is shown.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                } else if (CommonUtil.isMobile(phone)) {
                    DialogMaker.showProgressDialog(PasswordForgotFirstActivity.this, getString(R.string.text_load), false);
                    // The progress dialog is not cancelable and stays until onSuccess or onFailure
                    // dismisses it.
                    request(SealHttpAction.REQUEST_CODE_SEND_SMS);
                }
                break;
            case R.id.btn_next:

                phone = et_phone.getText().toString().trim();
                sms = et_sms.getText().toString().trim();
                password = et_password.getText().toString().trim();
                password_comfirm = et_password_comfirm.getText().toString().trim();

                // The first failing check shows its toast and stops; for example, passwords "abc"
                // and "abd" give double_password_limit.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.nickname_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(sms)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password_comfirm)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.password_again_limit, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(password_comfirm)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.double_password_limit, Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(sms)) {
                        Toast.makeText(PasswordForgotFirstActivity.this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
                    } else {

                        DialogMaker.showProgressDialog(PasswordForgotFirstActivity.this, getString(R.string.text_load), false);
                        request(SealHttpAction.REQUEST_CODE_FORGOT_FIRST);

                    }
                }
                break;
            default:
                break;

        }

    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_SEND_SMS:
                // The SMS call catches its own HttpException and returns null, so onSuccess only
                // dismisses the dialog. The reset call lets the exception leave through the throws
                // clause.
                try {
                    return action.sendSms(phone);
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
            case SealHttpAction.REQUEST_CODE_FORGOT_FIRST:

                // smsNo is still null here if no SMS request has succeeded on this screen.
                return action.forgotPasswordWithoutLogin(phone, password, sms, smsNo);

            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // A null result, including the SMS case above, only dismisses the dialog.
        if (result == null) return;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_SEND_SMS:
                try {
                    String out = (String) result;
                    JSONObject mObject = new JSONObject(out);
                    // The SMS response marks success under "status_code", while the reset response
                    // below uses "code".
                    if (mObject.getString("status_code").equals("200")) {
                        smsNo = mObject.getString("data");
                        // 2 * 60 * 1000 = 120000 ms in total with a 1000 ms step, so two minutes
                        // in 120 one-second ticks.
                        new CountDownTimerUtils(btn_getsms, 2 * 60 * 1000, 1000).start();
                        Toast.makeText(PasswordForgotFirstActivity.this, getString(R.string.sms_ok), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PasswordForgotFirstActivity.this, mObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_FORGOT_FIRST:
                try {
                    String out = (String) result;
                    JSONObject mObject = new JSONObject(out);
                    // Success means the string "200" under "code". Any parse error is logged and
                    // the screen stays open.
                    if (mObject.getString("code").equals("200")) {
                        Toast.makeText(PasswordForgotFirstActivity.this, getString(R.string.user_change_password_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(PasswordForgotFirstActivity.this, mObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // No message is shown; the inputs and smsNo are kept, so the user can tap next again.
        DialogMaker.dismissProgressDialog();

    }


}
