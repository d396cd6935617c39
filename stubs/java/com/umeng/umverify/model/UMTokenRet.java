/*
 * Stand-in for UMVerify's UMTokenRet (com.umeng.umverify.model), a one-key sign-in service that
 * cannot be had here: only the members this app calls. It reads the JSON string
 * {"code": ..., "msg": ..., "token": ...} that UMVerifyHelper hands to the listener.
 */
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UMTokenRet {

    private String code;
    private String token;

    public static UMTokenRet fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        UMTokenRet ret = new UMTokenRet();
        ret.code = object.optString("code");
        ret.token = object.optString("token");
        return ret;
    }

    /** "600000" when a token was obtained. */
    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
