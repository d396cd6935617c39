package com.lorvatro.lianairiji.util.http.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.AES128;
import com.lorvatro.lianairiji.util.DeviceUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.util.log.Logger;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SealHttpAction extends BaseAction {
    public static final String BXC_PRE_BASE_URL = ZZApplication.host("http://api.backend.example");
    public static final int REQUEST_CODE_SEND_SMS = 5;
    public static final int REQUEST_CODE_LOGIN = 3;
    public static final int REQUEST_CODE_AD = 1;
    public static final int REQUEST_CODE_ONE_KEY_LOGIN = 2;
    public static final int REQUEST_CODE_FORGOT = 4;
    public static final int REQUEST_CODE_PAY = 9;
    public static final int REQUEST_CODE_RECHARGES = 8;
    public static final int REQUEST_CODE_FORGOT_FIRST = 6;
    public static final int REQUEST_CODE_REGISTER = 7;
    public static final int REQUEST_CODE_CUSTOMER_AD_NEW = 19;
    public static final int REQUEST_CODE_PEIDUI=32;
    public static final int REQUEST_CODE_UNMATCH_TIPS=33;
    public static final int REQUEST_CODE_NOTEBOOK_ADD=34;
    public static final int REQUEST_CODE_NOTEBOOK_GET_ALL=35;
    public static final int REQUEST_CODE_NOTEBOOK_TOP=36;
    public static final int REQUEST_CODE_NOTEBOOK_Cancel_TOP=37;
    public static final int REQUEST_CODE_NOTEBOOK_Delete=38;
    public static final int REQUEST_CODE_Add_Memoire=39;
    public static final int REQUEST_CODE_Get_All_Memoire=40;
    public static final int REQUEST_CODE_Delete_Memoire=41;
    public static final int REQUEST_CODE_Edit_Memoire=48;
    public static final int REQUEST_CODE_Get_All_JiNianRi=49;
    public static final int REQUEST_CODE_Add_JiNianRi=50;
    public static final int REQUEST_CODE_Edit_JiNianRi=51;
    public static final int REQUEST_CODE_Delete_JiNianRi=52;
    public static final int REQUEST_CODE_Get_All_XiangCe=53;
    public static final int REQUEST_CODE_Add_XiangCe=54;
    public static final int REQUEST_CODE_delete_XiangCe=55;
    public static final int REQUEST_CODE_edit_XiangCe=56;
    public static final int REQUEST_CODE_XiangCe_Add_XiangPian=57;
    public static final int REQUEST_CODE_xiangce_Get_All_XiangPian=64;
    public static final int REQUEST_CODE_delete_XiangPian=65;
    public static final int REQUEST_CODE_set_XiangCe_Cover=66;
    public static final int REQUEST_CODE_Get_All_XiangCe_Quiet=67;
    public static final int REQUEST_CODE_Little_Thing_GET_ALL=68;
    public static final int REQUEST_CODE_Little_Thing_Add=69;
    public static final int REQUEST_CODE_Little_Thing_daka=70;
    public static final int REQUEST_CODE_Little_Thing_daka_detail=71;
    public static final int REQUEST_CODE_Little_Thing_daka_edit=72;
    public static final int REQUEST_CODE_getCoinPaySpecs=73;
    public static final int REQUEST_CODE_OCR=21;
    public static final int REQUEST_CODE_USER_INFO = 20;
    public static final int REQUEST_CODE_USER_CHANGE_INFO = 18;
    public static final int REQUEST_CODE_REMOVE_ACCOUNT = 24;
    public static final int REQUEST_CODE_Little_Thing_daka_detele=88;
    public static final int REQUEST_CODE_VIDEO_QUERY_TASK = 23;
    public static final int REQUEST_CODE_REGISTER_AND_LOGIN = 25;
    public static final int REQUEST_CODE_GET_VIDEO_SHORT = 22;
    public static final int REQUEST_CODE_QUERY = 17;
    public static final int REQUEST_CODE_getPayTypeList = 16;
    public static final int REQUEST_CODE_SendGift = 80;
    public static final int REQUEST_CODE_changeStatus = 88;
    public static final int REQUEST_CODE_UPLOAD = 81;
    public static final int REQUEST_CODE_getUserDingWeiList = 82;
    public static final int REQUEST_CODE_getTALastPosition = 83;
    public static final int REQUEST_CODE_getLoginHistory = 84;
    public static final int REQUEST_CODE_UNBIND = 85;
    public static final int REQUEST_CODE_getgiftLists = 86;
    public static final int REQUEST_CODE_tilirecode = 87;
    public static final int REQUEST_CODE_LOGINOUT = 89;
    public static final int REQUEST_CODE_AUTOLOGIN = 96;
    private final String CONTENT_TYPE="application/json";
    private final String ENCODING="utf-8";

    private Context mContext;
    private SharedPreferencesSettings sps;

    public SealHttpAction(Context context) {
        super(context);
        this.mContext = context;
        sps=new SharedPreferencesSettings(context);
    }

    // When encryption is on, the body is sent as {"data": <AES ciphertext>}
    public String beforeRequestDealAES(String input) {
        String result = input;
        if (ZZApplication.isEncrype) {
            result = AES128.getInstance().Encrype(input);
            JSONObject jsonParameters=new JSONObject();
            try {
                jsonParameters.put("data", result);
            } catch (Exception e0) {
                e0.printStackTrace();
            }
            Logger.e("xxx", "beforeRequestDealAES=>"+jsonParameters.toString());

            return jsonParameters.toString();
        }
        return result;
    }

    public String afterRequestDealAES(String result) {
        String decrypted = result;
        if (ZZApplication.isEncrype) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("data");
                decrypted = AES128.getInstance().Decrypt(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.e("xxx", "afterRequestDealAES=>"+decrypted);
        }
        return decrypted;
    }

    public String sendSms(String phone) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("phone", phone);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "sendSms input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/code/send";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "sendSms output:" + afterRequestDealAES);
        return afterRequestDealAES;
    }

    public String getAppAd() throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("key", ZZApplication.platSign+"_"+ZZApplication.qudao);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getAppAd input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/switch";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getAppAd output:" + afterRequestDealAES);

        return afterRequestDealAES;

    }

    public String getBannerList() throws HttpException {

        String BXC_URL = BXC_PRE_BASE_URL + "/config/getBannerList"+"?apkNo="+ZZApplication.platSign;
        String post = httpManager.post(BXC_URL);
        Logger.e("xxx", "getBannerList output:" + post);

        return post;

    }

    public String quickLogin(String appNo,String token,String ymAppKey,String versionId) throws HttpException {

        Logger.e("xxx", "quickLogin appNo:" + appNo);
        Logger.e("xxx", "quickLogin ymAppKey:" + ymAppKey);
        Logger.e("xxx", "quickLogin versionId:" + versionId);

        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("accessToken", token);
            jsonParameters.put("ymAppKey", ymAppKey);
            jsonParameters.put("withIM", "1");
            jsonParameters.put("invite_code", "");
            jsonParameters.put("gender", "0");
            jsonParameters.put("birth_day", "");
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/login/mobile";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        Logger.e("xxx", "quickLogin output:" + result);
        return afterRequestDealAES(result);

    }


    public String getPayTypeList() throws HttpException {

        String BXC_URL = BXC_PRE_BASE_URL + "/pay/getPayTypeList";
        String post = httpManager.post(BXC_URL);
        Logger.e("xxx", "getPayTypeList output:" + post);

        return post;

    }

    public String startPay(String specsId,String configId,String body, String returnUrl) {

        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("specsId", specsId);
            jsonParameters.put("configId", configId);
            jsonParameters.put("body", body);
            jsonParameters.put("returnUrl", returnUrl);
            jsonParameters.put("thirdNo", ZZApplication.qudao);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "startPay input:" + jsonParameters.toString());
        String par=jsonParameters.toString();
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/pay/unifiedOrder";
        String result = null;
        try {
            result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "startPay output:" + result);
        return result;
    }

    public String login(String phone, String password) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("userPhone", phone);
            jsonParameters.put("passWord", password);
            jsonParameters.put("appNo", ZZApplication.platSign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/user/userPhoneLogin";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "login output:" + afterRequestDealAES);
        return afterRequestDealAES;
    }

    public String forgotPasswordWithoutLogin(String phone, String password,String smsCode,String smsLsh) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("userPhone", phone);
            jsonParameters.put("newPassword", password);
            jsonParameters.put("smsLsh", smsLsh);
            jsonParameters.put("code", smsCode);
            jsonParameters.put("appNo", ZZApplication.platSign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/user/resetPwd";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "forgotPasswordWithoutLogin output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String updatePwd( String password) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("passWord", password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/user/updatePwd";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "updatePwd output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String imageOcr(String url, String type) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("imgUrl", url);
            jsonParameters.put("mode", type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "imageOcr input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = ZZApplication.host("http://ocr.backend.example:8099/peiyin/aliOCR");
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "imageOcr output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String register(String phone,
                           String pass,
                           String nickname,
                           String smsCode,
                           String smsTrsNo,
                           String sex,
                           String apkNo,
                           String versionName) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("userName", nickname);
            jsonParameters.put("userPhone", phone);
            jsonParameters.put("userPassword", pass);
            jsonParameters.put("smsLsh", smsTrsNo);
            jsonParameters.put("code", smsCode);
            jsonParameters.put("versionId", versionName);
            jsonParameters.put("apkNo", apkNo);
            jsonParameters.put("gender", sex);
            jsonParameters.put("birthDay", ZZApplication.qudao);
            jsonParameters.put("userPlat", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/user/register";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "register output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String parseVideo(String url) throws HttpException {
        String result="";
        String  switchRemark=sps.getPreferenceValue("switchRemark","1");
        if("1".equals(switchRemark)){
            String BXC_URL = ZZApplication.host("https://qsy.ludeqi.com/api/dsp/YOUR_API_KEY/YOUR_USER_ID/?url=")+url;
            result = httpManager.get(mContext,BXC_URL,null,null);
        }else if("2".equals(switchRemark)){
            String BXC_URL = ZZApplication.host("https://admin.meiwzj.com/dsp?key=YOUR_API_KEY&token=YOUR_API_TOKEN&url=")+url;
            result = httpManager.get(mContext,BXC_URL,null,null);
        }

        Logger.e("xxx", "parseVideo output:" + result);

        return result;
    }

    public String queryTask(String id) throws HttpException {

        String BXC_URL = BXC_PRE_BASE_URL + "/video/queryBaiDuAudioTask"+"?taskId="+id;
        String post = httpManager.post(BXC_URL);
        Logger.e("xxx", "queryTask output:" + post);

        return post;

    }

    public String smsLogin(String phone,
                           String smsCode,
                           String smsNo,
                           String inviteCode,
                           String versionName) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("phone", phone);
            jsonParameters.put("invite_code", inviteCode);
            jsonParameters.put("code", smsCode);
            jsonParameters.put("version", versionName);
            jsonParameters.put("gender", "0");
            jsonParameters.put("birth_day", "");
            jsonParameters.put("withIM", "1");
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "smsLogin input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/login/sms";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "smsLogin output:" + afterRequestDealAES);
        return afterRequestDealAES;
    }

    public String getUserData( ) throws HttpException {
        String token=sps.getPreferenceValue("token","");

        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("token", token);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/my/info";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getUserData output:" + afterRequestDealAES);
        return afterRequestDealAES;
    }

    public String updateUserData(String nickname,
                           String sex,
                           String birthday,
                           String avatar) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {

            jsonParameters.put("nickname", nickname);
            jsonParameters.put("gender", sex);
            jsonParameters.put("birth_day", birthday);
            jsonParameters.put("avatar", avatar);
            jsonParameters.put("withIM", 1);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "updateUserData input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/account/modify";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "updateUserData output:" + afterRequestDealAES);
        return afterRequestDealAES;
    }

    public String removeAccount( String token) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "removeAccount input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/account/destroy";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "removeAccount output:" + afterRequestDealAES);
        return afterRequestDealAES;
    }

    public String submitOpinionFeedback(String content) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("content", content);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "submitOpinionFeedback input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/account/feedback";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "submitOpinionFeedback output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }


    public String qinglvMatch( String matchcode) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("match_code", matchcode);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "qinglvMatch input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/my/match";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "qinglvMatch output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String unmatchTips( ) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "unmatchTips input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/my/unmatchTips";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "unmatchTips output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String addDiary( String title,String content,String isPrivate) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("title", title);
            jsonParameters.put("content", content);
            jsonParameters.put("is_private", isPrivate);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "addDiary input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/diary/add";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "addDiary output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    /**
     * 编辑日记本
     * @throws HttpException
     */
    public String editDiary( String id,String title,String content,String isPrivate) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", id);
            jsonParameters.put("title", title);
            jsonParameters.put("content", content);
            jsonParameters.put("is_private", isPrivate);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "editDiary input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/diary/edit";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "editDiary output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getAllDiary(  int page,int type) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("page", page);
            jsonParameters.put("type", type);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getAllDiary input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/diary/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getAllDiary output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String topDiary( String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "topDiary input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/diary/top";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "topDiary output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String cancelTopDiary( String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "cancelTopDiary input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/diary/untop";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "cancelTopDiary output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String deleteDiary( String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "deleteDiary input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/diary/delete";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "deleteDiary output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String addMemoire( String title,String desc,String time) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {

            jsonParameters.put("remind_type", "0");
            jsonParameters.put("type", "0");
            jsonParameters.put("duration", "0");
            jsonParameters.put("title", title);
            jsonParameters.put("desc", desc);
            jsonParameters.put("time", time);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "addMemoire input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/alarm/set";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "addMemoire output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getAllMemoire(  int page) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("page", page);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getAllMemoire input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/alarm/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getAllMemoire output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String deleteMemoire( String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "deleteMemoire input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/alarm/delete";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "deleteMemoire output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String editMemoire( String title,String desc,String time,String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {

            jsonParameters.put("remind_type", "0");
            jsonParameters.put("type", "0");
            jsonParameters.put("duration", "0");
            jsonParameters.put("title", title);
            jsonParameters.put("desc", desc);
            jsonParameters.put("time", time);
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "editMemoire input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/alarm/modify";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "editMemoire output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getAllJiNianRi(  int page) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("page", page);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getAllJiNianRi input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/specialdays/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getAllJiNianRi output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String addJiNianRi( String title,String date) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("title", title);
            jsonParameters.put("date", date);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "addJiNianRi input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/specialdays/add";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "addJiNianRi output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String deleteJiNianRi( String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "deleteJiNianRi input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/specialdays/delete";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "deleteJiNianRi output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String editJiNianRi( String title,String date,String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("title", title);
            jsonParameters.put("date", date);
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "editJiNianRi input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/specialdays/edit";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "editJiNianRi output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }
    public String getAllCategory(  int page) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("type", "1");
            jsonParameters.put("page", page);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getAllCategory input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/cat/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getAllCategory output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String addCategory( String name) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("name", name);
            jsonParameters.put("type", "1");
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "addCategory input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/cat/add";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "addCategory output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String deleteXiangCe( String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "deleteXiangCe input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/cat/delete";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "deleteXiangCe output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String editXiangCe( String name,String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("name", name);
            jsonParameters.put("id", id);
            jsonParameters.put("type", "1");
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "editXiangCe input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/cat/edit";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "editXiangCe output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String addXiangPian( String img,String cat_id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("img", img);
            jsonParameters.put("cat_id", Integer.parseInt(cat_id));
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "addXiangPian input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/photos/add";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "addXiangPian output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getAllXiangPian( int page,String cat_id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("cat_id", Integer.parseInt(cat_id));
            jsonParameters.put("page", page);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getAllXiangPian input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/photos/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getAllXiangPian output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String deleteXiangPian( String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", id);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "deleteXiangPian input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/photos/delete";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "deleteXiangPian output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String setXiangCeCover( String photoId,String id) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("id", Integer.parseInt(id));
            jsonParameters.put("photo_id", photoId);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "setXiangCeCover input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/cat/setcover";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "setXiangCeCover output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getAllLittleThing( String type) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("type", type);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getAllLittleThing input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/lovelists/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getAllLittleThing output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String addAllLittleThing( String title) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("title", title);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "addAllLittleThing input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/lovelists/addcat";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "addAllLittleThing output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String dakaLittleThing( String list_id,String date,String city_name,String city_code,String desc,String img) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("list_id", list_id);
            jsonParameters.put("date", date);

            jsonParameters.put("city_name", city_name);
            jsonParameters.put("city_code", city_code);
            jsonParameters.put("desc", desc);
            jsonParameters.put("img", img);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "dakaLittleThing input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/lovelists/daka";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "dakaLittleThing output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String deleteLittleThing(String listId) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {

            jsonParameters.put("list_id", listId);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "deleteLittleThing input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/lovelists/del";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "deleteLittleThing output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getDakaDetail( String listId) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {

            jsonParameters.put("list_id", listId);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getDakaDetail input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/lovelists/dakaDetail";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getDakaDetail output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String updateDakaLittleThing( String daka_id,String date,String city_name,String city_code,String desc,String img) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {

            jsonParameters.put("id", daka_id);
            jsonParameters.put("date", date);
            jsonParameters.put("city_name", city_name);
            jsonParameters.put("city_code", city_code);
            jsonParameters.put("desc", desc);
            jsonParameters.put("img", img);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "updateDakaLittleThing input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/lovelists/editdaka";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "updateDakaLittleThing output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public void getGifts(final String requestCode, final OnDataListener handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonParameters=new JSONObject();
                    try {
                        jsonParameters.put("app_no", ZZApplication.platSign);
                        jsonParameters.put("user_plat", "1");
                        jsonParameters.put("source", ZZApplication.qudao);
                        DeviceUtil deviceUtils = new DeviceUtil();
                        jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Logger.e("xxx", "getGifts input:" + jsonParameters.toString());
                    String par=beforeRequestDealAES(jsonParameters.toString());
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(par,ENCODING);
                        entity.setContentType(CONTENT_TYPE);
                    } catch (Exception e0) {
                        e0.printStackTrace();
                    }
                    String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/gifts/lists";
                    String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
                    String afterRequestDealAES = afterRequestDealAES(result);
                    Log.e("xxx","---getGifts result-"+afterRequestDealAES);
                    if (!TextUtils.isEmpty(afterRequestDealAES)) {
                        handler.onSuccess(requestCode,afterRequestDealAES);
                    } else {
                        handler.onFailure(requestCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.onFailure(requestCode);
                }

            }
        }).start();
    }

    public String getCoinPaySpecs() throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getCoinPaySpecs input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/xdcoin/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getCoinPaySpecs output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getPaySpecsVip() throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("type", "1");
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getPaySpecsVip input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/goods/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getPaySpecsVip output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String createPay(String entity, String method)  {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("entity", entity);
            jsonParameters.put("method", method);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "createPay input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entitys = null;
        try {
            entitys = new StringEntity(par,ENCODING);
            entitys.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/order/create";
        String result = null;
        try {
            result = httpManager.post(mContext,BXC_URL,entitys,CONTENT_TYPE);
            result = afterRequestDealAES(result);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "createPay output:" + result);

        return result;
    }

    public String queryOrder(String order_no)  {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("order_no", order_no);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "queryOrder input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/order/query";
        String result = null;
        try {
            result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
            result = afterRequestDealAES(result);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "queryOrder output:" + result);

        return result;
    }

    public String sendGift(String giftId)  {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("gift_id", giftId);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "sendGift input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/gifts/send";
        String result = null;
        try {
            result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
            result = afterRequestDealAES(result);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "sendGift output:" + result);

        return result;
    }

    public String uploadPoints(String address,
                               double latitude,
                               double longitude,
                               int soc) throws HttpException {
        Logger.e("xxx", "uploadPoints address:" + address);
        Logger.e("xxx", "uploadPoints latitude:" + latitude);
        Logger.e("xxx", "uploadPoints longitude:" + longitude);

        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("address", address);
            jsonParameters.put("latitude", latitude);
            jsonParameters.put("longitude", longitude);
            jsonParameters.put("soc", soc);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "uploadPoints input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/position/save";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "uploadPoints output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getUserDingWeiList( String page,String start_time,String end_time) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("type", "2");
            jsonParameters.put("start_time", ""+TimeUtils.dateToStamp1000(start_time));
            jsonParameters.put("end_time", ""+TimeUtils.dateToStamp1000(end_time));
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getUserDingWeiList input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/position/lists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getUserDingWeiList output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getTALastPosition( ) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getTALastPosition input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/position/lastPosition";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getTALastPosition output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getAllLoginHistory( int page) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("page", page);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getAllLoginHistory input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/ta/loginInfo";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getAllLoginHistory output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String unmatchUnBind( ) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "unmatchUnBind input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/my/unmatch";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "unmatchUnBind output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String receiverGiftList( int page,int type) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("page", page);
            jsonParameters.put("type", type);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "receiverGiftList input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/gifts/getgiftLists";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "receiverGiftList output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getTili(int page) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("page", page);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getTili input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/record/tili";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getTili output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String changeStatus(boolean status) throws HttpException {
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("status", status);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil  deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "changeStatus input:" + jsonParameters.toString());
        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/qinglv/position/changeStatus";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "changeStatus output:" + afterRequestDealAES);

        return afterRequestDealAES;
    }

    public String getLoginOut( ) throws HttpException {
        String token=sps.getPreferenceValue("token","");
        JSONObject jsonParameters=new JSONObject();
        try {
            jsonParameters.put("token", token);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/account/logout";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "getLoginOut output:" + afterRequestDealAES);
        return afterRequestDealAES;
    }


    public String autoLogin() throws HttpException {
        String token=sps.getPreferenceValue("token","");
        JSONObject jsonParameters=new JSONObject();
        try {

            jsonParameters.put("withIM", true);
            jsonParameters.put("token", token);
            jsonParameters.put("app_no", ZZApplication.platSign);
            jsonParameters.put("user_plat", "1");
            jsonParameters.put("source", ZZApplication.qudao);
            DeviceUtil deviceUtils = new DeviceUtil();
            jsonParameters.put("version", deviceUtils.getAppVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String par=beforeRequestDealAES(jsonParameters.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(par,ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        String BXC_URL = BXC_PRE_BASE_URL + "/account/autoLogin";
        String result = httpManager.post(mContext,BXC_URL,entity,CONTENT_TYPE);
        String afterRequestDealAES = afterRequestDealAES(result);
        Logger.e("xxx", "autoLogin output:" + afterRequestDealAES);
        return afterRequestDealAES;

    }

}
