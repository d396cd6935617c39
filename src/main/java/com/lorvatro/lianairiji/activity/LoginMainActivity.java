/*
 * Runs the login-method chooser screen, with three routes: account login, SMS login, and one-tap
 * login through the phone-number verification SDK. For one-tap login, sdkInit builds a token
 * listener that onCreate hands to the helper. The button handler then shows the SDK auth page and
 * asks for a token. The token listener passes a good token to getResultWithToken, which starts a
 * background quickLogin call through doInBackground. onSuccess then parses the server reply and
 * writes the user profile into SharedPreferencesSettings, or clears it on a rejected login. The
 * helper, UI config, loading dialog and token are fields shared across these callbacks, so
 * onCreate must run sdkInit before BaseUIConfig.init.
 */
package com.lorvatro.lianairiji.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.DeviceUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.util.umengOneKey.config.AuthPageConfig;
import com.lorvatro.lianairiji.util.umengOneKey.config.BaseUIConfig;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferencesSettings sps;
    /**
     * Holds the SDK helper. sdkInit sets it with the activity context, and oneKeyLogin replaces it
     * with an application-context instance built on the same listener.
     */
    private UMVerifyHelper mPhoneNumberAuthHelper;
    /**
     * Single listener that receives every token callback, both the auth-page-shown event and the
     * final token or failure.
     */
    private UMTokenResultListener mTokenResultListener;
    private AuthPageConfig mUIConfig;
    private ProgressDialog mProgressDialog;
    /**
     * Filled by getResultWithToken just before the background request, and read by doInBackground
     * when it calls quickLogin.
     */
    private String oneKeyLoginToken;
    /**
     * App version name read in onCreate and sent with the one-key login request.
     */
    private String versionId;
    private TextView tv_base_title;
    private ImageView iv_left;
    private Button btn_login,btn_sms,shanyan_view_bt_one_key_login;

    /**
     * Launches this screen with CLEAR_TOP and SINGLE_TOP, so an existing instance in the task is
     * reused rather than stacked. Only after issuing the launch does it call finishAll on the
     * application instance. Any exception is only printed, so callers never see a failure.
     */
    public static void start(Context context) {

        try {
            Intent intent = new Intent(context, LoginMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);

            ZZApplication.getInstance().finishAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        // Registers this activity with the application instance, the same instance that start
        // calls finishAll on.
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();
        setStatusBarMode(this, true);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("选择登录方式");
        // initView must run before initListener, because initListener dereferences the button
        // fields that initView fills.
        initView();
        findViewById(R.id.iv_left).setOnClickListener(this);
        initListener();
        sps = new SharedPreferencesSettings(this);
        // sdkInit must come before BaseUIConfig.init on the next line, which receives
        // mPhoneNumberAuthHelper and would otherwise get null. mUIConfig must also exist before
        // onResume calls into it.
        sdkInit();
        mUIConfig = BaseUIConfig.init(LoginMainActivity.this, mPhoneNumberAuthHelper);
        DeviceUtil deviceUtil = new DeviceUtil();
        versionId = deviceUtil.getAppVersionName(LoginMainActivity.this);
    }

    // 初始化统一认证SDK
    public void sdkInit(){
        mTokenResultListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(final String s) {
                // Hides the loading dialog on every success callback, including the
                // auth-page-shown event, which is the earliest callback after getLoginToken.
                hideLoadingDialog();
                try {
                    UMTokenRet tokenRet = UMTokenRet.fromJson(s);
                    // Per the existing comment, code 600001 means only that the auth page
                    // appeared, so the code just logs it and waits for a later callback.
                    if ("600001".equals(tokenRet.getCode())) {
                        // 唤起授权页成功
                        Log.e("xxx","唤起授权页成功："+ s);
                    }
                    // Code 600000 carries the token. It is forwarded to the server login, and the
                    // UI config is released because the auth page has done its job. Any parse
                    // error is only printed.
                    if ("600000".equals(tokenRet.getCode())) {
                        // 获取token成功
                        Log.e("xxx","获取token成功");
                        getResultWithToken(tokenRet.getToken());
                        mUIConfig.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(final String s) {
                Log.e("xxx","获取token失败："+ s);
                hideLoadingDialog();
                // Closes the SDK login page before the failure code is examined, so both branches
                // below start with the page gone.
                mPhoneNumberAuthHelper.quitLoginPage();
                try {
                    UMTokenRet tokenRet = UMTokenRet.fromJson(s);
                    // Code 700000, marked as user cancel, just finishes this screen. Any other
                    // failure code shows a toast, opens SmsLoginActivity and finishes.
                    if ("700000".equals(tokenRet.getCode())) {
                        // 用户取消登录
                        finish();
                    } else {
                        // 获取token失败, 切换到其他登录方式
                        Toast.makeText(getApplicationContext(), "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoginMainActivity.this, SmsLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs outside the try, so the UI config is released even when the failure JSON
                // cannot be parsed.
                mUIConfig.release();
            }
        };

        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(this, mTokenResultListener);
        // Applies the SDK key held on the application class. This must happen before any token
        // request is made.
        mPhoneNumberAuthHelper.setAuthSDKInfo(ZZApplication.umeng_one_key_login);
    }

    private void oneKeyLogin(){
        // 进入一键登录页面
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(getApplicationContext(), mTokenResultListener);
        mUIConfig.configAuthPage();
        // Sets the auth page layout first, then asks for the token with a 5000 ms timeout.
        getLoginToken(5000);
    }
    // 获取登录的token
    public void getLoginToken(int timeOut) {
        // The result comes back asynchronously through mTokenResultListener. The dialog shown next
        // is hidden there, in onTokenSuccess or onTokenFailed.
        mPhoneNumberAuthHelper.getLoginToken(LoginMainActivity.this, timeOut);
        showLoadingDialog("正在唤起授权页");
    }
    // 成功回调中获取登录token
    public void getResultWithToken(String token) {
        oneKeyLoginToken = token;
        // Stores the token in the field first, because doInBackground reads it from there rather
        // than taking it as an argument.
        request(SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN);
    }
    //显示加载框
    public void showLoadingDialog(String loadingText) {
        // The dialog is created once and then reused; only its message changes on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(loadingText);
        // Cancelable, so the user can dismiss the spinner with back while the auth page is
        // loading.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }
    //隐藏加载框
    public void hideLoadingDialog() {
        // Does nothing if the dialog was never created, for example when a failure callback
        // arrives before showLoadingDialog ran.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the auth page config, which requires that onCreate has already
        // assigned mUIConfig.
        mUIConfig.onResume();
    }
    // 状态栏背景设为白色
    private void handleMaterialStatusBar() {
        // Not supported in versions before Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor needs API 21, so older devices keep the default status bar.
            return;
        }
        Window window = getWindow();
        // Clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Call setStatusBarColor(int):
        window.setStatusBarColor(Color.WHITE);
    }

    // 设置状态栏文字和图标颜色，true为黑色，false为白色
    public static void setStatusBarMode(Activity activity, boolean lightStatusBar) {
        // The light-status-bar flag exists from API 23; below that the call does nothing. Passing
        // true turns on dark icons over the white bar set in handleMaterialStatusBar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (lightStatusBar) {
                    // Only this one bit is changed; the OR keeps the other visibility flags. With
                    // false, the AND with the complement clears just this bit.
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }

    }

    //初始化（布局控件）
    private void initView() {
        shanyan_view_bt_one_key_login = findViewById(R.id.shanyan_view_bt_one_key_login);
        btn_login = findViewById(R.id.btn_login);
        iv_left = findViewById(R.id.iv_left);
        btn_sms = findViewById(R.id.btn_sms);
    }

    //初始化（设置监听）
    private void initListener() {
        iv_left.setOnClickListener(this);//左边返回按钮
        btn_login.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        shanyan_view_bt_one_key_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The account and SMS buttons hand off to their own activity and finish this one. The
        // one-tap button keeps this activity alive, because the token and HTTP callbacks are
        // delivered to it.
        switch (v.getId()) {
            case R.id.iv_left://返回
                finish();
                break;
            case R.id.btn_login:
                startActivity(new Intent(LoginMainActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.btn_sms:
                startActivity(new Intent(LoginMainActivity.this, SmsLoginActivity.class));
                finish();
                break;
            case R.id.shanyan_view_bt_one_key_login:
                oneKeyLogin();
                break;

        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Any request code other than one-key login returns null, and onSuccess returns early on a
        // null result.
        Object result = null;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN:
                //一键登录
                result = action.quickLogin(ZZApplication.platSign,oneKeyLoginToken,ZZApplication.umeng_App_Key,versionId);
                break;
        }
        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismisses the DialogMaker progress dialog, which is separate from mProgressDialog used
        // while the auth page opens.
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN:
                try {
                    // The result is expected to be a JSON string. A cast or parse failure, or a
                    // missing required key, jumps to the outer catch, which only prints the error.
                    String resmsg = (String) result;
                    JSONObject jsonObject = new JSONObject(resmsg);
                    // status_code is compared as text, so a reply of "200" takes this branch.
                    if (jsonObject.getString("status_code").equals("200")) {
                        JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                        // token goes through getString, so a missing token aborts the whole branch
                        // before anything is written. Most other fields use optString, which
                        // yields an empty string when the key is absent.
                        String token = jsonObjectdata.getString("token");
                        String userCode = jsonObjectdata.optString("identity");
                        String isNewUser = jsonObjectdata.optString("is_new_user");
                        String im_userid = jsonObjectdata.optString("im_userid");
                        String im_userSig = jsonObjectdata.optString("im_userSig");

                        sps.setPreferenceValue("token", token);
                        sps.setPreferenceValue("userCode", userCode);
                        sps.setPreferenceValue("is_new_user", isNewUser);
                        sps.setPreferenceValue("im_userid", im_userid);

                        String peiduiCode = jsonObjectdata.optString("code");
                        String userPhone = jsonObjectdata.optString("user_phone");
                        String userName = jsonObjectdata.optString("user_name");
                        String userUrl = jsonObjectdata.optString("user_url");
                        String pId = jsonObjectdata.optString("p_id");
                        String userGold = jsonObjectdata.optString("user_gold");
                        String userBalance = jsonObjectdata.optString("user_balance");
                        String userTili = jsonObjectdata.optString("user_tili");

                        //会员状态
                        String vip_state;
                        // 判断用户VIP状态  1 vip  0普通用户
                        boolean vitryes = jsonObjectdata.getBoolean("is_vip");
                        if (vitryes == true) {
                            vip_state = "1";
                        } else {
                            vip_state = "0";
                        }
                        String vipTime = jsonObjectdata.optString("vip_time");
                        String vipDay = jsonObjectdata.optString("vip_day");
                        String vipTimes = jsonObjectdata.optString("vip_times");
                        // vip_type is read with getString, so it is required just like token and
                        // is_vip.
                        String vipType = jsonObjectdata.getString("vip_type");

                        String gender = jsonObjectdata.optString("gender");
                        String birthDay = jsonObjectdata.optString("birth_day");

                        //判断用户名称是否为空
                        if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                            userName = "";
                        }


                        // 判断是否有匹配用户
                        if (jsonObjectdata.has("matchUser")) {
                            try {
                                JSONObject matchUser = jsonObjectdata.getJSONObject("matchUser");
                                String userUrlPiPei = matchUser.getString("user_url");
                                String userNamePiPei = matchUser.getString("user_name");
                                String birthDayPiPei = matchUser.getString("birth_day");
                                String genderPiPei = matchUser.getString("gender");
                                String idPiPei = matchUser.getString("id");
                                String im_useridPiPei = matchUser.getString("im_userid");
                                sps.setPreferenceValue("matchUserUrl", userUrlPiPei);
                                sps.setPreferenceValue("matchUserName", userNamePiPei);
                                sps.setPreferenceValue("matchBirthDay", birthDayPiPei);
                                sps.setPreferenceValue("matchGender", genderPiPei);
                                sps.setPreferenceValue("matchUserId", idPiPei);
                                sps.setPreferenceValue("matchImUserId", im_useridPiPei);
                            } catch (Exception e) {
                                sps.setPreferenceValue("matchUserUrl", "");
                                sps.setPreferenceValue("matchUserName", "");
                                sps.setPreferenceValue("matchBirthDay", "");
                                sps.setPreferenceValue("matchGender", "");
                                sps.setPreferenceValue("matchUserId", "");
                                sps.setPreferenceValue("matchImUserId", "");
                                e.printStackTrace();
                            }
                        }
                        sps.setPreferenceValue("token", token);
                        sps.setPreferenceValue("userCode", userCode);
                        sps.setPreferenceValue("peiduiCode", peiduiCode);
                        sps.setPreferenceValue("userPhone", userPhone);
                        sps.setPreferenceValue("userName", userName);
                        sps.setPreferenceValue("userUrl", userUrl);
                        sps.setPreferenceValue("vipState", vip_state);
                        sps.setPreferenceValue("vipTime", vipTime);
                        sps.setPreferenceValue("vipDay", vipDay);
                        sps.setPreferenceValue("vipTimes", vipTimes);
                        sps.setPreferenceValue("vipType", vipType);
                        sps.setPreferenceValue("gender", gender);
                        sps.setPreferenceValue("birthDay", birthDay);
                        sps.setPreferenceValue("pId", pId);
                        sps.setPreferenceValue("userGold", userGold);
                        sps.setPreferenceValue("userBalance", userBalance);
                        sps.setPreferenceValue("userTili", userTili);

                        //用户的定位状态，1启用
                        if ("1".equals(jsonObjectdata.getString("position_status"))) {
                            sps.setPreferenceValue("locationStatus", true);
                        } else {
                            sps.setPreferenceValue("locationStatus", false);
                        }
                        // Closes the SDK page and this screen only after every preference write
                        // has succeeded, then shows the success toast.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        //关闭当前窗口
                        finish();
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getString("status_code").equals("425")) {
                        sps.setPreferenceValue("token", "");
                        sps.setPreferenceValue("userCode", "");
                        sps.setPreferenceValue("peiduiCode", "");
                        sps.setPreferenceValue("userPhone", "");
                        sps.setPreferenceValue("userName", "");
                        sps.setPreferenceValue("userUrl", "");
                        sps.setPreferenceValue("vipState", "");
                        sps.setPreferenceValue("vipTime", "");
                        sps.setPreferenceValue("vipDay", "");
                        sps.setPreferenceValue("vipTimes", "");
                        sps.setPreferenceValue("vipType", "");
                        sps.setPreferenceValue("gender", "");
                        sps.setPreferenceValue("birthDay", "");
                        sps.setPreferenceValue("pId", "");
                        sps.setPreferenceValue("userGold", "");
                        sps.setPreferenceValue("userBalance", "");
                        sps.setPreferenceValue("userTili", "");
                        sps.setPreferenceValue("matchUserUrl", "");
                        sps.setPreferenceValue("matchUserName", "");
                        sps.setPreferenceValue("matchBirthDay", "");
                        sps.setPreferenceValue("matchGender", "");
                        sps.setPreferenceValue("matchUserId", "");
                        sps.setPreferenceValue("matchImUserId", "");
                        mPhoneNumberAuthHelper.quitLoginPage();
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Every other status does the same clearing and message display as the 425
                        // branch.
                        sps.setPreferenceValue("token", "");
                        sps.setPreferenceValue("userCode", "");
                        sps.setPreferenceValue("peiduiCode", "");
                        sps.setPreferenceValue("userPhone", "");
                        sps.setPreferenceValue("userName", "");
                        sps.setPreferenceValue("userUrl", "");
                        sps.setPreferenceValue("vipState", "");
                        sps.setPreferenceValue("vipTime", "");
                        sps.setPreferenceValue("vipDay", "");
                        sps.setPreferenceValue("vipTimes", "");
                        sps.setPreferenceValue("vipType", "");
                        sps.setPreferenceValue("gender", "");
                        sps.setPreferenceValue("birthDay", "");
                        sps.setPreferenceValue("pId", "");
                        sps.setPreferenceValue("userGold", "");
                        sps.setPreferenceValue("userBalance", "");
                        sps.setPreferenceValue("userTili", "");
                        sps.setPreferenceValue("matchUserUrl", "");
                        sps.setPreferenceValue("matchUserName", "");
                        sps.setPreferenceValue("matchBirthDay", "");
                        sps.setPreferenceValue("matchGender", "");
                        sps.setPreferenceValue("matchUserId", "");
                        sps.setPreferenceValue("matchImUserId", "");
                        mPhoneNumberAuthHelper.quitLoginPage();
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        // On an HTTP failure, both dialogs are closed and nothing is written to preferences.
        // Exceptions here are only printed.
        try {
            DialogMaker.dismissProgressDialog();
            mPhoneNumberAuthHelper.quitLoginPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
