/*
 * Signs a user in with a phone number and an SMS code, then stores the returned profile in shared
 * preferences. onClick validates the input and calls request() with a request code. doInBackground
 * switches on that code to call sendSms or smsLogin through action, reading the phone, sms, smsNo,
 * invite_code and versionName fields that onClick and earlier replies filled in. onSuccess then
 * parses the JSON reply for the same code. smsNo stays null until a send-SMS reply succeeds, login
 * is refused until the agreement box is ticked, and a successful login saves the profile and
 * closes the screen.
 */
package com.lorvatro.lianairiji.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.CommonUtil;
import com.lorvatro.lianairiji.util.CountDownTimerUtils;
import com.lorvatro.lianairiji.util.DeviceUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * 手机号快速登录
 * 
 */
public class SmsLoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_phone, et_sms, et_invite_code;
    private TextView tv_protocol,tv_protocol2;
    private Button btn_register;

    private TextView tv_right;
    private TextView tv_base_title;
    /**
     * phone and sms are written by onClick before each request and read by doInBackground. smsNo
     * is set only by a successful send-SMS reply and is reused for the login call.
     */
    private String phone, sms, invite_code, smsNo;
    private TextView btn_getsms;
    private SharedPreferencesSettings sps;
    private ImageView iv_left;
    /**
     * Stays null if DeviceUtil throws in onCreate, and is then sent as null with the login
     * request.
     */
    private String versionName;

    /**
     * Mirrors the agreement checkbox. Because it starts false, the register button only shows a
     * reminder toast until the box is ticked.
     */
    private boolean isAgree = false;
    private CheckBox checkBox_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);

        sps = new SharedPreferencesSettings(this);

        ZZApplication.getInstance().addActivity(this);

        handleMaterialStatusBar();

        setStatusBarMode(this,true);

        // A failure to read the version is only logged, so the screen still opens.
        try {
            DeviceUtil deviceUtil = new DeviceUtil();
            versionName = deviceUtil.getVersionName(SmsLoginActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        initView();
        initListener();

    }

    /**
     * On API 21 and above, gives the status bar a solid white background. The translucent flag is
     * cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because setStatusBarColor takes
     * effect only with that flag set.
     */
    private void handleMaterialStatusBar() {
            //5.0以下没有material
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
    }

    /**
     * 设置状态栏黑色字体图标
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {

        // The light-status-bar flag exists only from API 23, so older devices keep their default
        // icon colour. The bit is OR-ed in or masked out, which keeps the other visibility bits
        // already set on the decor view. onCreate passes true to get dark icons on the white bar.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (dark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
    /**
     * 初始化view控件
     */
    private void initView() {

        checkBox_check = findViewById(R.id.checkBox_check);
        checkBox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.e("xxx","isChecked->" + b);
                isAgree = b;
            }
        });

        btn_getsms = (TextView) findViewById(R.id.btn_getsms);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.sms_login_fast);

        tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);

        tv_protocol = (TextView)findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);

        tv_protocol2 = (TextView)findViewById(R.id.tv_protocol2);
        tv_protocol2.setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_sms = (EditText) findViewById(R.id.et_sms);
        btn_register = (Button) findViewById(R.id.btn_register);
        et_invite_code = (EditText)findViewById(R.id.et_invite_code);
    }

    /**
     * iv_left, tv_protocol and tv_protocol2 are bound elsewhere. Every click goes to onClick,
     * which dispatches on the view id.
     */
    private void initListener() {
        btn_register.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_getsms.setOnClickListener(this);
    }


    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_left:
                this.finish();
                break;
            case R.id.btn_register:
                // The fields are re-read from the inputs on every press, so doInBackground sees
                // the latest text. The invite code may be empty and is sent as it is.
                if (isAgree) {
                    invite_code = et_invite_code.getText().toString().trim();
                    phone = et_phone.getText().toString().trim();
                    sms = et_sms.getText().toString().trim();

                    // Only emptiness is checked for the phone and code before the login call.
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(sms)) {
                        Toast.makeText(this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog is not cancellable by the user; onSuccess and onFailure both
                    // dismiss it.
                    DialogMaker.showProgressDialog(SmsLoginActivity.this, getString(R.string.text_load),false);
                    request(SealHttpAction.REQUEST_CODE_REGISTER_AND_LOGIN);
                } else {
                    Toast.makeText(this, "请勾选并阅读理解平台用户协议和隐私协议", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_getsms:
                phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty number and one that fails CommonUtil.isMobile get the same toast.
                if (CommonUtil.isMobile(phone)) {
                    DialogMaker.showProgressDialog(SmsLoginActivity.this, getString(R.string.text_load), false);
                    request(SealHttpAction.REQUEST_CODE_SEND_SMS);//请求获取验证码
                } else {
                    Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                }
                break;
            
            case R.id.tv_protocol://注册协议
                ProgressWebActivity.start(SmsLoginActivity.this, getString(R.string.auth_intro), ZZApplication.YhXieYi);
                break;
            case R.id.tv_protocol2://隐私条款
                ProgressWebActivity.start(SmsLoginActivity.this, getString(R.string.private_intro), ZZApplication.YsXieYi);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the code that onClick passed to request(). Any other code returns null, which
     * onSuccess treats as nothing to do.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {

            case SealHttpAction.REQUEST_CODE_REGISTER_AND_LOGIN://快速登录
                return action.smsLogin(phone, sms,smsNo,invite_code,versionName);

            case SealHttpAction.REQUEST_CODE_SEND_SMS://请求获取验证码
                return action.sendSms(phone);
        }
        return null;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onSuccess(int requestCode, Object result) {
        // The dialog is dismissed first, so it closes even when the result is null or parsing
        // fails.
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }

        switch (requestCode) {

            case SealHttpAction.REQUEST_CODE_REGISTER_AND_LOGIN:
                try {
                    // A non-String result or malformed JSON throws into the outer catch, which
                    // only logs, so the screen stays open.
                    String resp = (String) result;
                    JSONObject jsonObject = new JSONObject(resp);
                    String status_code = jsonObject.getString("status_code");
                    // getString also turns a numeric 200 into "200". Any other status takes the
                    // else branch.
                    if (status_code.equals("200")) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // getString throws when token is missing, so nothing is saved in that
                        // case. The other fields here use optString, which yields an empty string
                        // when absent.
                        String token = data.getString("token");
                        String identity = data.optString("identity");
                        String is_new_user = data.optString("is_new_user");
                        String im_userid = data.optString("im_userid");
                        String im_userSig = data.optString("im_userSig");

                        // These four keys are written before the remaining required fields, is_vip
                        // and vip_type, are read. If either read throws, only these four are saved
                        // and the screen stays open.
                        sps.setPreferenceValue("token", token);
                        sps.setPreferenceValue("userCode", identity);
                        sps.setPreferenceValue("is_new_user", is_new_user);
                        sps.setPreferenceValue("im_userid", im_userid);

                        String code = data.optString("code");
                        String user_phone = data.optString("user_phone");
                        String user_name = data.optString("user_name");
                        String user_url = data.optString("user_url");
                        String p_id = data.optString("p_id");

                        String user_gold = data.optString("user_gold");
                        String user_balance = data.optString("user_balance");
                        String user_tili = data.optString("user_tili");
                        // Stored as "1" or "0" rather than as a boolean. The key must be present
                        // and convertible to a boolean, or the block aborts.
                        String is_vip = data.getBoolean("is_vip")?"1":"0";
                        String vip_time = data.optString("vip_time");
                        String vip_day = data.optString("vip_day");
                        String vip_times = data.optString("vip_times");
                        String vip_type = data.getString("vip_type");
                        String gender = data.optString("gender");
                        String birth_day = data.optString("birth_day");
                        // Names that are empty, or the text "null" that optString gives for a JSON
                        // null, are stored as an empty string.
                        if (user_name.equals("null") || user_name == null || TextUtils.isEmpty(user_name)) {
                            user_name = "";
                        }

                        // Without a matchUser object, the stored match keys keep whatever values
                        // they had. With one, any missing field makes the inner catch blank all
                        // six, so no partial partner record is left.
                        if (data.has("matchUser")) {
                            try {
                                JSONObject matchUser = data.getJSONObject("matchUser");
                                String matchUserUrl = matchUser.getString("user_url");
                                String matchUserName = matchUser.getString("user_name");
                                String matchBirthDay = matchUser.getString("birth_day");
                                String matchGender = matchUser.getString("gender");
                                String matchUserId = matchUser.getString("id");
                                String matchImUserId = matchUser.getString("im_userid");

                                sps.setPreferenceValue("matchUserUrl", matchUserUrl);
                                sps.setPreferenceValue("matchUserName", matchUserName);
                                sps.setPreferenceValue("matchBirthDay", matchBirthDay);
                                sps.setPreferenceValue("matchGender", matchGender);
                                sps.setPreferenceValue("matchUserId", matchUserId);
                                sps.setPreferenceValue("matchImUserId", matchImUserId);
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
                        sps.setPreferenceValue("userCode", identity);

                        // Several stored key names differ from the JSON names. For example, JSON
                        // code is stored under peiduiCode and p_id under pId.
                        sps.setPreferenceValue("peiduiCode", code);
                        sps.setPreferenceValue("userPhone", user_phone);
                        sps.setPreferenceValue("userName", user_name);
                        sps.setPreferenceValue("userUrl", user_url);

                        sps.setPreferenceValue("vipState", is_vip);
                        sps.setPreferenceValue("vipTime", vip_time);
                        sps.setPreferenceValue("vipDay", vip_day);
                        sps.setPreferenceValue("vipTimes", vip_times);
                        sps.setPreferenceValue("vipType", vip_type);
                        sps.setPreferenceValue("gender", gender);
                        sps.setPreferenceValue("birthDay", birth_day);
                        sps.setPreferenceValue("pId", p_id);
                        sps.setPreferenceValue("userGold", user_gold);
                        sps.setPreferenceValue("userBalance", user_balance);
                        sps.setPreferenceValue("userTili", user_tili);
                        // If it is missing, the throw skips the toast and finish(), but every key
                        // above is already saved.
                        String position_status = data.getString("position_status");
                        // Stored as a boolean, unlike the string keys above. "1" gives true;
                        // anything else, including "0" or empty, gives false.
                        if ("1".equals(position_status)){
                            sps.setPreferenceValue("locationStatus",true);
                        }else {
                            sps.setPreferenceValue("locationStatus",false);
                        }

                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A non-200 login reply clears the stored session and profile, including
                        // the match keys, to empty strings. is_new_user, im_userid and
                        // locationStatus are not touched.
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

                        // Shows the server's message. If that field is missing, getString throws
                        // into the outer catch after the keys have already been cleared.
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_SEND_SMS:
                try {
                    String resp = (String) result;
                    JSONObject jsonObject = new JSONObject(resp);
                    String status_code = jsonObject.getString("status_code");
                    if (status_code.equals("200")) {
                        // The data string is kept as smsNo and sent back with the next login.
                        smsNo = jsonObject.getString("data");

                        // Starts a 120,000 ms countdown (2 × 60 × 1000) on the send-code button
                        // with 1,000 ms ticks, which makes 120 ticks. It is created only after a
                        // 200 reply, so a failed send leaves the button as it was.
                        new CountDownTimerUtils(btn_getsms, 2 * 60 * 1000, 1000).start();
                        Toast.makeText(this, getString(R.string.sms_ok), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }
    }


    /**
     * A failure only closes the progress dialog. No message is shown, and the entered fields and
     * smsNo stay as they were.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onFailure(int requestCode, int failedCode,Object object) {
        DialogMaker.dismissProgressDialog();
    }




}
