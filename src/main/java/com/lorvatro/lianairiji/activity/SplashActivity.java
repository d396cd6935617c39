/*
 * Shows the splash screen, stores a device identifier if none exists yet, and after a one-second
 * delay either asks for consent to the privacy protocol or starts the SDK and requests the ad
 * configuration. Consent is saved in shared preferences, so the dialog keeps appearing until the
 * user agrees once; disagreeing closes the activity. The ad response sets the ad flag, copies
 * storage settings into AliOSSUtil's static fields, and then opens NewMainActivity. A null result
 * or a failed request shows an error hint and leaves the activity on screen.
 */
package com.lorvatro.lianairiji.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.DeviceUtil;
import com.lorvatro.lianairiji.util.ScreenUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.UUIDUtil;
import com.lorvatro.lianairiji.util.alioss.AliOSSUtil;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;

import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class SplashActivity extends BaseActivity {

    /**
     * The privacy dialog last built; kept so a second call while it is showing returns early, and
     * so the button handlers can dismiss it.
     */
    private Dialog mDialog;
    private SharedPreferencesSettings sps;

    /**
     * Error hint shown when the ad request fails or returns null; hidden at start and again by
     * start(boolean).
     */
    private TextView tv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_hint.setVisibility(View.GONE);
        // An identifier is generated only when none is stored, so it stays the same across
        // launches.
        String uuid = sps.getPreferenceValue("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            sps.setPreferenceValue("uuid", UUIDUtil.geUUID(this));
        }

        // The one-second delay keeps the splash visible before any dialog or request; a Handler
        // created in onCreate posts the Runnable to the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing more once the user has left the splash screen with back.
                if (isFinishing()) {
                    return;
                }
                //判断是否同意隐私协议
                boolean isAgree = sps.getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false);
                if (!isAgree) {
                    showPrivacyProtocolDialog();
                } else {
                    ZZApplication.getInstance().initSDK();
                    request(SealHttpAction.REQUEST_CODE_AD);
                }
            }
        }, 1000);
    }

    /**
     * Finishing after starting the main screen means back does not return to the splash.
     */
    public void startJumpActivity() {
        startActivity(new Intent(SplashActivity.this, NewMainActivity.class));
        finish();
    }

    /**
     * Only REQUEST_CODE_AD is handled; any other code yields null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_AD:
                return action.getAppAd();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result skips navigation and only reveals the hint, leaving the user on this
        // screen.
        if (result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_AD:
                    try {
                        String info = (String) result;
                        JSONObject json = new JSONObject(info);
                        // Any status_code other than 200 still navigates, with ads turned off.
                        int status_code = json.getInt("status_code");
                        String adStatus = "";
                        String version = "";
                        if (status_code == 200) {
                            JSONObject data = json.getJSONObject("data");
                            adStatus = data.getString("status");
                            if (data.has("version")) {
                                version = data.getString("version");
                                // A missing or empty version, or the literal text null in any
                                // case, becomes empty, which later fails to parse in start.
                                if (TextUtils.isEmpty(version) || "null".equals(version.toLowerCase())) {
                                    version = "";
                                }
                            }
                            // Storage settings are optional, but when present all six keys must
                            // exist; otherwise getString throws before any field is assigned, and
                            // the catch below navigates with ads off.
                            if (data.has("ossData")) {
                                JSONObject jsonObject = data.getJSONObject("ossData");
                                String AccessKey_ID = jsonObject.getString("AccessKey_ID");
                                String AccessKey_Secret = jsonObject.getString("AccessKey_Secret");
                                String OSS_FILE_endpoint = jsonObject.getString("OSS_FILE_endpoint");
                                String OSS_FILE_bucket = jsonObject.getString("OSS_FILE_bucket");
                                String OSS_FILE_base_dir = jsonObject.getString("OSS_FILE_base_dir");
                                String OSS_FILE_BASE_IRL = jsonObject.getString("OSS_FILE_BASE_IRL");

                                AliOSSUtil.ak = AccessKey_ID;
                                AliOSSUtil.sk = AccessKey_Secret;
                                AliOSSUtil.endpoint = OSS_FILE_endpoint;

                                AliOSSUtil.bucketFilePath = OSS_FILE_base_dir;
                                AliOSSUtil.bucketName = OSS_FILE_bucket;
                                AliOSSUtil.hostUrl = OSS_FILE_BASE_IRL;
                            }

                            // Only a status equal to "1" enables ads; any other value disables
                            // them.
                            if ("1".equals(adStatus)) {
                                start(true, version);
                            } else {
                                start(false, version);
                            }
                        } else {
                            start(false, version);
                        }
                    } catch (Exception e) {
                        start(false, "");
                    }
                    break;
            }
        } else {
            // 提示错误
            tv_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A failed request shows the hint and does not navigate; nothing here retries.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // 提示错误
        tv_hint.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error hint and passes an empty version, which fails to parse, so start falls back
     * to its default server version.
     */
    public void start(boolean isStart) {
        tv_hint.setVisibility(View.GONE);
        start(isStart, "");
    }

    /**
     * Sets ZZApplication.isShowAd and then navigates. A parsed version equal to the app's version
     * code turns ads off even when isStart is true; otherwise the flag follows isStart. With app
     * version 12, (true, "12") gives false, (true, "13") gives true, (true, "") keeps the default
     * 100000000 and gives true, and (false, any version) gives false.
     */
    public void start(boolean isStart, String version) {
        DeviceUtil deviceUtil = new DeviceUtil();
        int appVersion = deviceUtil.getAppVersionCode(SplashActivity.this);
        int serverVersion = 100000000;
        try {
            serverVersion = Integer.parseInt(version);
        } catch (Exception e) {
        }
        if (isStart && serverVersion == appVersion) {
            ZZApplication.isShowAd = false;
        } else {
            ZZApplication.isShowAd = isStart;
        }
        startJumpActivity();
    }

    /**
     * Builds a consent dialog that cannot be cancelled, so back or an outside touch cannot close
     * it; only the agree and disagree buttons dismiss it.
     */
    public void showPrivacyProtocolDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                return;
            }

            mDialog = new Dialog(this, R.style.dialog_default_style);
            View contentView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.customview_privacy_protocol, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(contentView);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            LinearLayout ll_layout = mDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams params = ll_layout.getLayoutParams();
            ScreenUtil.init(SplashActivity.this);
            // The layout width comes from ScreenUtil, which is initialised with this activity on
            // the line before.
            params.width = ScreenUtil.getDialogWidth();
            ll_layout.setLayoutParams(params);

            TextView content = mDialog.findViewById(R.id.content);
            // The span over range 0 to 2 paints the two-character prefix transparent, so it takes
            // up space like an indent without showing; the movement method lets the long text
            // scroll inside the TextView.
            String contentString = "缩进" + getText(R.string.privacy_protocol_content);
            SpannableStringBuilder spannable = new SpannableStringBuilder(contentString);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.TRANSPARENT);
            spannable.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            content.setText(spannable);
            content.setMovementMethod(ScrollingMovementMethod.getInstance());

            //《用户协议》
            TextView privacyProtocolContent1 = mDialog.findViewById(R.id.privacy_protocol_content1);
            privacyProtocolContent1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            privacyProtocolContent1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each link opens its agreement URL from ZZApplication in ProgressWebActivity,
                    // titled with the link's own string, and leaves the dialog open.
                    ProgressWebActivity.start(SplashActivity.this, getString(R.string.privacy_protocol_content1), ZZApplication.YhXieYi);
                }
            });

            //《隐私协议》
            TextView privacyProtocolContent2 = mDialog.findViewById(R.id.privacy_protocol_content2);
            privacyProtocolContent2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            privacyProtocolContent2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressWebActivity.start(SplashActivity.this, getString(R.string.privacy_protocol_content2), ZZApplication.YsXieYi);
                }
            });

            TextView yes = (TextView) mDialog.findViewById(R.id.yes);
            yes.setText(getString(R.string.privacy_protocol_agree));
            mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is saved first, then the SDK is initialised and the ad requested,
                    // the same order the delayed Runnable uses when consent already exists.
                    sps.setPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", true);
                    ZZApplication.getInstance().initSDK();
                    request(SealHttpAction.REQUEST_CODE_AD);
                    mDialog.dismiss();
                }
            });

            mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            TextView cancel = (TextView) mDialog.findViewById(R.id.cancel);
            cancel.setText(getString(R.string.privacy_protocol_unagree));
            mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disagreeing saves nothing, so the dialog returns on the next launch.
                    mDialog.dismiss();
                    finish();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
