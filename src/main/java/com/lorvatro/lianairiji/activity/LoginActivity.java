/*
 * Shows the sign-in screen, checks the agreement box and the phone and password inputs, sends the
 * login request and saves the returned session and profile in shared preferences. onClick
 * validates the input, copies the trimmed text into the phone and password fields and calls
 * request. doInBackground later reads those fields to call action.login, and onSuccess parses the
 * JSON reply. The progress dialog opened before the request is closed in both onSuccess and
 * onFailure. The static start method is the usual entry: it asks ZZApplication to finish its
 * listed activities before opening this screen.
 */
package com.lorvatro.lianairiji.activity;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 进入登陆页面
     */
    public static void start(final Context context) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            // CLEAR_TOP together with SINGLE_TOP makes an existing LoginActivity in the task
            // receive the intent instead of a second copy being stacked. Any exception from this
            // block is only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This runs before startActivity, so a login screen already in the application list
            // is finished with the rest instead of being reused and then finished. The new
            // instance adds itself to the list only in its own onCreate.
            ZZApplication.getInstance().finishAll();
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView tv_register, tv_right, tv_protocol, tv_protocol2, tv_forgot_password, tv_base_title;
    private CheckBox checkBox_check;
    /**
     * Mirrors the agreement checkbox through the listener set in initView. It starts false, so
     * login is refused until the box has been ticked.
     */
    private boolean isAgree = false;
    private EditText et_phone;
    private EditText et_password;
    private Button btn_login;
    private LinearLayout ll_set_password;
    /**
     * Set in onClick just before request and read by doInBackground, so they must hold the trimmed
     * input before the request is sent.
     */
    private String phone, password;
    /**
     * Created at the end of onCreate. Only onSuccess uses it, and that runs after a login click,
     * so it is ready by then.
     */
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registering here is what lets a later start call finish this screen through finishAll.
        ZZApplication.getInstance().addActivity(this);
        // handleMaterialStatusBar paints the bar white, then setStatusBarMode asks for dark status
        // bar icons so they stay readable on it.
        handleMaterialStatusBar();
        setStatusBarMode(this, true);
        initView();
        // The back arrow is wired here rather than in initListener; both routes end in onClick.
        findViewById(R.id.iv_left).setOnClickListener(this);
        initListener();
        sps = new SharedPreferencesSettings(this);
    }

    /**
     * 改变状态栏
     */
    private void handleMaterialStatusBar() {
        // Window.setStatusBarColor exists only from Lollipop, so earlier versions keep the theme's
        // bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = getWindow();
        // Translucent status has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
        // otherwise the colour set below is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * Android 6.0 及以上才可以设置状态栏字体颜色为黑色
     */
    public static void setStatusBarMode(Activity activity, boolean textColorBlack) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23; below that the method does
        // nothing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // Read, change and write back keeps the other system UI flags. OR sets only the
                // light-bar bit, and AND with its complement clears only that bit, so LIGHT|other
                // becomes other.
                int vis = decorView.getSystemUiVisibility();
                if (textColorBlack) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    private void initView() {
        checkBox_check = (CheckBox) findViewById(R.id.checkBox_check);
        checkBox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgree = isChecked;
            }
        });
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_protocol2 = (TextView) findViewById(R.id.tv_protocol2);
        tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.user_login);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        ll_set_password = (LinearLayout) findViewById(R.id.ll_set_password);
    }

    private void initListener() {
        tv_right.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        tv_protocol2.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        ll_set_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                this.finish();
                break;
            // tv_right and tv_register share this branch, and both open the register screen.
            case R.id.tv_right:
            case R.id.tv_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.tv_protocol:
                ProgressWebActivity.start(this, getString(R.string.auth_intro), ZZApplication.YhXieYi);
                break;
            case R.id.tv_protocol2:
                ProgressWebActivity.start(this, getString(R.string.private_intro), ZZApplication.YsXieYi);
                break;
            // tv_forgot_password and ll_set_password both open PasswordForgotFirstActivity.
            case R.id.tv_forgot_password:
                Intent forgotIntent = new Intent(this, PasswordForgotFirstActivity.class);
                startActivity(forgotIntent);
                break;
            case R.id.btn_login:
                // The checks run in the order agreement, phone, password. The first one that fails
                // shows a toast and returns before any request.
                if (!isAgree) {
                    Toast.makeText(this, "请勾选并阅读理解平台用户协议和隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Because of trim, input made only of spaces counts as empty, so "  " fails the
                // phone check.
                phone = et_phone.getText().toString().trim();
                password = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.please_input_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                // In this class the dialog is closed only in onSuccess and onFailure.
                DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                request(SealHttpAction.REQUEST_CODE_LOGIN);
                break;
            case R.id.ll_set_password:
                startActivity(new Intent(this, PasswordForgotFirstActivity.class));
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only the login code is handled; any other request code returns null.
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_LOGIN:
                return action.login(phone, password);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // A null result closes the dialog and does nothing else, with no message.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_LOGIN:
                try {
                    // The result is cast to String; anything else throws to the outer catch, which
                    // only logs.
                    String response = (String) result;
                    JSONObject object = new JSONObject(response);
                    String status_code = object.getString("code");
                    // The status is compared as text. Any other code shows the reply's message
                    // field instead.
                    if (status_code.equals("200")) {
                        // 请求成功
                        JSONObject data = object.getJSONObject("data");
                        // getString throws if token is missing, so such a reply stores nothing.
                        // The optString fields fall back to an empty string when absent.
                        String token = data.getString("token");
                        String userCode = data.optString("identity");
                        String is_new_user = data.optString("is_new_user");
                        String im_userid = data.optString("im_userid");
                        String im_userSig = data.optString("im_userSig");
                        // These four values are written before is_vip and vip_type are read with
                        // throwing getters. A reply lacking either of those keeps these four,
                        // skips everything after, and leaves the screen open without a toast.
                        sps.setPreferenceValue("token", token);
                        sps.setPreferenceValue("userCode", userCode);
                        sps.setPreferenceValue("is_new_user", is_new_user);
                        sps.setPreferenceValue("im_userid", im_userid);
                        String code = data.optString("code");
                        String user_phone = data.optString("user_phone");
                        String user_name = data.optString("user_name");
                        // optString yields the text "null" for a JSON null, so both that and an
                        // empty name end up stored as "".
                        if (user_name.equals("null") || user_name == null || TextUtils.isEmpty(user_name)) {
                            user_name = "";
                        }
                        String user_url = data.optString("user_url");
                        String p_id = data.optString("p_id");
                        String user_gold = data.optString("user_gold");
                        String user_balance = data.optString("user_balance");
                        String user_tili = data.optString("user_tili");
                        boolean vipState = data.getBoolean("is_vip");
                        String vipTime = data.optString("vip_time");
                        String vipDay = data.optString("vip_day");
                        String vip_times = data.optString("vip_times");
                        String vip_type = data.getString("vip_type");
                        String gender = data.optString("gender");
                        String birth_day = data.optString("birth_day"); // 出生日期
                        // The partner block is optional. When it is absent, the match keys keep
                        // whatever was stored before. When it is present but a field is missing,
                        // all seven keys are set to "" together.
                        if (data.has("matchUser")) {
                            try {
                                JSONObject matchUser = data.getJSONObject("matchUser");
                                String matchUserUrl = matchUser.getString("user_url");
                                String matchUserName = matchUser.getString("user_name");
                                String matchBirthDay = matchUser.getString("birth_day");
                                String matchGender = matchUser.getString("gender");
                                String matchUserId = matchUser.getString("id");
                                String matchImUserId = matchUser.getString("im_userid");
                                String matchImUserSig = matchUser.getString("im_userSig");
                                sps.setPreferenceValue("matchUserUrl", matchUserUrl);
                                sps.setPreferenceValue("matchUserName", matchUserName);
                                sps.setPreferenceValue("matchBirthDay", matchBirthDay);
                                sps.setPreferenceValue("matchGender", matchGender);
                                sps.setPreferenceValue("matchUserId", matchUserId);
                                sps.setPreferenceValue("matchImUserId", matchImUserId);
                                sps.setPreferenceValue("matchImUserSig", matchImUserSig);
                            } catch (Exception e) {
                                sps.setPreferenceValue("matchUserUrl", "");
                                sps.setPreferenceValue("matchUserName", "");
                                sps.setPreferenceValue("matchBirthDay", "");
                                sps.setPreferenceValue("matchGender", "");
                                sps.setPreferenceValue("matchUserId", "");
                                sps.setPreferenceValue("matchImUserId", "");
                                sps.setPreferenceValue("matchImUserSig", "");
                                e.printStackTrace();
                            }
                        }
                        // The token is written again under tokenid, and userCode a second time, so
                        // readers of either token key see the same value.
                        sps.setPreferenceValue("tokenid", token);
                        sps.setPreferenceValue("userCode", userCode);
                        sps.setPreferenceValue("userPhone", user_phone);
                        sps.setPreferenceValue("userName", user_name);
                        sps.setPreferenceValue("userUrl", user_url);
                        // vipState is saved as the text "1" or "0"; is_vip true gives "1".
                        sps.setPreferenceValue("vipState", vipState ? "1" : "0");
                        sps.setPreferenceValue("vipTime", vipTime);
                        sps.setPreferenceValue("vipDay", vipDay);
                        sps.setPreferenceValue("gender", gender);
                        sps.setPreferenceValue("birthDay", birth_day);
                        // Only a reply that parses through to here closes the login screen.
                        finish();
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // message is read with getString, so if the reply lacks it, the exception
                        // is only logged and no toast appears.
                        String message = object.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failed request only closes the dialog. No message is shown, and the entered text stays
        // for another try.
        DialogMaker.dismissProgressDialog();
    }

}
