/*
 * Stand-in for UMVerify's UMVerifyHelper (com.umeng.umverify), a one-key sign-in service that
 * cannot be had here: only the members this app calls. There is no SIM and no carrier to ask, so
 * the phone number comes from the system property "lianairiji.onekey.phone": getLoginToken hands
 * that number back as the token (code "600000"), for the backend's POST /login/mobile to log in,
 * or reports code "600007" (no SIM) through onTokenFailed when the property is not set. Results
 * arrive on the main thread after getLoginToken returns. No authorization page is shown.
 */
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.umverify.listener.UMTokenResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UMVerifyHelper {

    public static final String PHONE_PROPERTY = "lianairiji.onekey.phone";

    private static final String CODE_SUCCESS = "600000";
    private static final String CODE_NO_SIM = "600007";

    private static UMVerifyHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UMTokenResultListener listener;

    private UMVerifyHelper() {
    }

    /** One helper per process; each call makes listener the one that gets the results. */
    public static synchronized UMVerifyHelper getInstance(Context context,
                                                          UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.listener = listener;
        return instance;
    }

    /** Accepted: there is no service to authenticate the app against. */
    public void setAuthSDKInfo(String secretInfo) {
    }

    public void getLoginToken(Context context, int timeout) {
        final UMTokenResultListener target = listener;
        final String phone = System.getProperty(PHONE_PROPERTY);
        final boolean ok = !TextUtils.isEmpty(phone);
        final String ret = ok
                ? result(CODE_SUCCESS, "获取token成功", phone)
                : result(CODE_NO_SIM, "未检测到SIM卡", null);
        mainHandler.post(() -> {
            if (target == null) {
                return;
            }
            if (ok) {
                target.onTokenSuccess(ret);
            } else {
                target.onTokenFailed(ret);
            }
        });
    }

    /** No authorization page is ever shown, so there is nothing to close. */
    public void quitLoginPage() {
    }

    private static String result(String code, String msg, String token) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", code);
            object.put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
