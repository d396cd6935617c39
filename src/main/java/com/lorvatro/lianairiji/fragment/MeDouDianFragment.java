/*
 * Drives the user's own profile page, showing login, VIP and profile state and sending each tapped
 * row to an activity. Views are looked up and wired in initView. doCheckLoginOrNot runs when the
 * view is created, resumed or shown again, and either draws the logged-out state or requests the
 * user info. doInBackground maps each request code to a SealHttpAction call, and onSuccess parses
 * the JSON string for that same code, saving user and paired-user fields to preferences before
 * updating the views. The "token" preference acts as the shared login flag: it is read before any
 * login-gated action and cleared on logout, and an empty token means logged out.
 */
package com.lorvatro.lianairiji.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.HomeNewActivity;
import com.lorvatro.lianairiji.activity.LocationSettingActivity;
import com.lorvatro.lianairiji.activity.LoginHistoryActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.PasswordChangeActivity;
import com.lorvatro.lianairiji.activity.PeiDuiActivity;
import com.lorvatro.lianairiji.activity.ReceiverGiftHistoryListActivity;
import com.lorvatro.lianairiji.activity.RechargeNewActivity;
import com.lorvatro.lianairiji.activity.ReviseInfoActivity;
import com.lorvatro.lianairiji.activity.SettingActivity;
import com.lorvatro.lianairiji.activity.UnbindActivity;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.util.DeviceUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.CircleImageView;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.RoundImageView;

import org.json.JSONObject;

/**
 * Registered as the click listener of every row wired in initView, so a single onClick switch
 * dispatches on the view id.
 */
public class MeDouDianFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    private CircleImageView circleImageView_my_img;
    private TextView textView_my_name;
    private TextView textView_phone;
    private TextView textView_vips;

    private LinearLayout ll_peidui, ll_login_history;
    private View ll_share;
    /**
     * cs_vip is the VIP purchase entry and cs_opened_vip the active-VIP panel; updateVipShow keeps
     * exactly one of the two visible.
     */
    private View cs_vip;
    private View cs_opened_vip;
    private Button btn_recharge;
    private View ll_buy_coin;
    private View ll_setting;
    private View ll_customer_service, rl_logout;
    /**
     * Preference store holding the token, profile and pairing values. It is created in initView,
     * so doCheckLoginOrNot and onClick depend on initView having run first.
     */
    private SharedPreferencesSettings sps;
    private View ll_location_setting, ll_doc, ll_gift;
    private RoundImageView iv_ad;
    private TextView tv_version;
    /**
     * Visibility follows ZZApplication.isShowAd and is set only once, in initView.
     */
    private FrameLayout fl_vip;
    private TextView tv_vip_hint;


    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_duodian_mine;
    }

    @Override
    protected void initView() {
        // Created before anything else because the login checks and the response handlers all go
        // through it.
        sps = new SharedPreferencesSettings(getActivity());
        fl_vip = (FrameLayout) findView(R.id.fl_vip);
        // The VIP container's visibility is decided only here, so a later change to isShowAd does
        // not show or hide it.
        if (ZZApplication.isShowAd) {
            fl_vip.setVisibility(View.VISIBLE);
        } else {
            fl_vip.setVisibility(View.GONE);
        }
        iv_ad = (RoundImageView) findView(R.id.iv_ad);
        iv_ad.setOnClickListener(this);
        tv_vip_hint = (TextView) findView(R.id.tv_vip_hint);
        tv_vip_hint.setOnClickListener(this);
        ll_share = findView(R.id.ll_share);
        ll_share.setOnClickListener(this);
        cs_vip = findView(R.id.cs_vip);
        cs_vip.setOnClickListener(this);
        // The active-VIP panel gets no click listener in this file, unlike the purchase entry
        // cs_vip.
        cs_opened_vip = findView(R.id.cs_opened_vip);
        ll_buy_coin = findView(R.id.ll_buy_coin);
        ll_buy_coin.setOnClickListener(this);
        ll_setting = findView(R.id.ll_setting);
        ll_setting.setOnClickListener(this);
        ll_customer_service = findView(R.id.ll_customer_service);
        ll_customer_service.setOnClickListener(this);
        ll_doc = findView(R.id.ll_doc);
        ll_doc.setOnClickListener(this);
        ll_location_setting = findView(R.id.ll_location_setting);
        ll_location_setting.setOnClickListener(this);
        ll_login_history = (LinearLayout) findView(R.id.ll_login_history);
        ll_login_history.setOnClickListener(this);
        rl_logout = findView(R.id.rl_logout);
        rl_logout.setOnClickListener(this);
        btn_recharge = (Button) findView(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        textView_my_name = (TextView) findView(R.id.textView_my_name);
        tv_version = (TextView) findView(R.id.tv_version);
        // Shows the channel from ZZApplication.qudao and the installed version name read through
        // DeviceUtil.
        tv_version.setText("渠道:" + ZZApplication.qudao + "  " + "版本:v" + DeviceUtil.getAppVersionName(getActivity()));
        circleImageView_my_img = (CircleImageView) findView(R.id.circleImageView_my_img);
        // Avatar and name share one onClick case, which opens either login or profile editing.
        circleImageView_my_img.setOnClickListener(this);
        textView_my_name.setOnClickListener(this);
        textView_phone = (TextView) findView(R.id.textView_phone);
        textView_vips = (TextView) findView(R.id.textView_vips);
        ll_peidui = (LinearLayout) findView(R.id.ll_peidui);
        ll_peidui.setOnClickListener(this);
        ll_gift = findView(R.id.ll_gift);
        ll_gift.setOnClickListener(this);
    }

    /**
     * Nothing is loaded here; user data is fetched by doCheckLoginOrNot whenever the view becomes
     * visible.
     */
    @Override
    protected void initData() {

    }

    /**
     * 更新会员状态显示
     *
     * @param isVips
     */
    public void updateVipShow(boolean isVips) {
        // true hides the purchase entry and shows the opened-VIP panel, and false does the
        // reverse. It is called with false for the logged-out state and with the parsed is_vip
        // value from onSuccess.
        if (isVips) {
            cs_vip.setVisibility(View.GONE);
            cs_opened_vip.setVisibility(View.VISIBLE);
        } else {
            cs_vip.setVisibility(View.VISIBLE);
            cs_opened_vip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar colour is applied here on first display and again in onHiddenChanged each
        // time the page returns from hidden.
        setStatusBar();
        // Refreshes the login state as soon as the view exists.
        doCheckLoginOrNot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a refresh; hiding the fragment does nothing extra.
        if (!hidden) {
            setStatusBar();
            doCheckLoginOrNot();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on every resume, so coming back from the login, profile, pairing or payment
        // screens started here refreshes the page and fetches the user info again.
        doCheckLoginOrNot();
    }

    /**
     * 设置状态栏颜色
     */
    private void setStatusBar() {

        // Reads the title-bar colour resource and applies it to the host activity's status bar.
        int color = getActivity().getResources().getColor(R.color.de_title_bg);
        StatusBarCompat.setStatusBarColor(getActivity(), color);
    }

    private void doCheckLoginOrNot() {
        // A missing token defaults to "", and the check below treats that the same as a cleared
        // token.
        String token = sps.getPreferenceValue("token", "");
        // The logged-out branch blanks the phone and VIP text, restores the default avatar, and
        // hides the logout row and the active-VIP panel.
        if (TextUtils.isEmpty(token)) {//未登录
            textView_my_name.setText(R.string.un_login);
            textView_phone.setVisibility(View.GONE);
            textView_phone.setText("");
            textView_vips.setVisibility(View.GONE);
            textView_vips.setText("");
            circleImageView_my_img.setImageResource(R.mipmap.icd_mine_head);
            rl_logout.setVisibility(View.GONE);
            updateVipShow(false);
        } else {//已经登录
            // Name, VIP text and avatar keep their current values until onSuccess for
            // REQUEST_CODE_USER_INFO fills them in.
            textView_phone.setVisibility(View.VISIBLE);
            request(SealHttpAction.REQUEST_CODE_USER_INFO);
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click. Each login-gated case below sends a logged-out user to
        // LoginMainActivity instead of its target.
        String token = sps.getPreferenceValue("token", "");
        switch (v.getId()) {
            default:
                break;
            case R.id.circleImageView_my_img://完善信息
            case R.id.textView_my_name://完善信息
            case R.id.ll_edit://完善信息
                //判断是否登录
                if (TextUtils.isEmpty(token)) {//未登录
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    //已经登录
                    startActivity(new Intent(getActivity(), ReviseInfoActivity.class));
                }
                break;
            case R.id.ll_gift://礼物记录
                if (TextUtils.isEmpty(token)) {//未登录
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ReceiverGiftHistoryListActivity.class));
                }
                break;
            case R.id.ll_peidui://配对
                //判断是否登录
                if (TextUtils.isEmpty(token)) {//未登录
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    //已经登录
                    String matchUserId = sps.getPreferenceValue("matchUserId", "");
                    if (TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), UnbindActivity.class));
                    }
                }
                break;
            case R.id.ll_changepassword://修改密码
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PasswordChangeActivity.class));
                }
                break;
            case R.id.btn_recharge:
            case R.id.cs_vip://充值页面
            case R.id.tv_vip_hint://充值页面
                // The recharge button, the VIP purchase panel and the VIP hint all lead to
                // VipPayActivity once the user is logged in.
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), VipPayActivity.class));
                }
                break;
            case R.id.ll_buy_coin:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), RechargeNewActivity.class));
                }
                break;
            case R.id.ll_customer_service:
                showKefuDialog();
                break;
            case R.id.ll_login_history://来访记录
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    // Visitor records need a login, then a pairing, then an active VIP, but the
                    // VIP check applies only while isShowAd is true. Example: with the token set,
                    // matchUserId "7", isShowAd true and vipState "0", VipPayActivity opens; the
                    // same with vipState "1" opens LoginHistoryActivity.
                    String matchUserId = sps.getPreferenceValue("matchUserId", "");
                    if (TextUtils.isEmpty(matchUserId)) {
                        //未配对不能查看来访
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        //已配对可以查看来访列表
                        if (ZZApplication.isShowAd) {
                            String vipState = sps.getPreferenceValue("vipState", "0");
                            // An empty stored value, as written by logout, is treated as non-VIP
                            // just like "0".
                            if (TextUtils.isEmpty(vipState))
                                vipState = "0";
                            if ("1".equals(vipState)) {
                                startActivity(new Intent(getActivity(), LoginHistoryActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), VipPayActivity.class));
                            }
                        } else {
                            startActivity(new Intent(getActivity(), LoginHistoryActivity.class));
                        }
                    }
                }
                break;
            case R.id.ll_doc://文案工具
                // The copy tool, location sharing, settings and share rows open without any login
                // check.
                startActivity(new Intent(getActivity(), HomeNewActivity.class));
                break;
            case R.id.ll_location_setting://位置共享
                LocationSettingActivity.start(getActivity());
                break;
            case R.id.ll_setting://设置和隐私
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ll_share://分享
                // The share text is the two ZZApplication strings joined with no separator, sent
                // as plain text through the system chooser.
                String url = ZZApplication.shareUrl + ZZApplication.shareUrlLocal;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
            case R.id.rl_logout://退出登录
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setTitle("提示");
                builder1.setMessage("确定要退出账号吗？");
                // The positive button ("think again") only closes the dialog; logging out is wired
                // to the negative button.
                builder1.setPositiveButton("我再想想", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder1.setNegativeButton("退出登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog stays up until onSuccess or onFailure dismisses it.
                        // Local data is cleared only when the server answers 200.
                        DialogMaker.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.text_load), false);
                        request(SealHttpAction.REQUEST_CODE_LOGINOUT);
                    }
                });
                builder1.show();
                break;

        }
    }

    /**
     * 显示客服QQ的对话框
     */
    private void showKefuDialog() {
        // Shows the support hours with a close button and a neutral button that copies the support
        // contact to the clipboard.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("客服上班时间：周一至周五 09:00 - 18:00");
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton("复制客服QQ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts the fixed contact string on the system clipboard and confirms with a toast.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", "123456789");
                cm.setPrimaryClip(mClipData);
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Performs the blocking server call matching the code. Any other code returns null, which
        // onSuccess skips.
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_USER_INFO://获取用户信息
                return action.getUserData();
            case SealHttpAction.REQUEST_CODE_LOGINOUT://退出登录
                return action.getLoginOut();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismissed first for every code, including user-info requests, which show no progress
        // dialog in this file.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            // Both calls in doInBackground are cast to String here, so they must return the raw
            // JSON text.
            String res = (String) result;
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_USER_INFO:
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        String status_code = jsonObject.optString("status_code");
                        // status_code is compared as text; optString turns a numeric 200 into
                        // "200", so either form matches.
                        if ("200".equals(status_code)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // token, is_vip, vip_type and position_status use throwing getters. If
                            // one is missing the outer catch ends the update; the first three fail
                            // before anything is saved.
                            String token = data.getString("token");
                            String userId = data.optString("id");
                            String peiduiCode = data.optString("code");
                            String phone = data.optString("user_phone");
                            String userName = data.optString("user_name");
                            String userUrl = data.optString("user_url");
                            String pId = data.optString("p_id");
                            String userGold = data.optString("user_gold");
                            String userBalance = data.optString("user_balance");
                            String userTili = data.optString("user_tili");
                            // is_vip is a JSON boolean stored as "1" or "0". true gives "1", which
                            // later calls updateVipShow(true) and lets onClick open the visitor
                            // list.
                            String vipState = data.getBoolean("is_vip") ? "1" : "0";
                            String vipTime = data.optString("vip_time");
                            String vipdays = data.optString("vip_day");
                            String vipTimes = data.optString("vip_times");
                            String viptype = data.getString("vip_type");
                            String gender = data.optString("gender");
                            String birthDay = data.optString("birth_day");

                            // A JSON null name arrives as the text "null"; it and an empty name
                            // both become "", so the fallback display below applies.
                            if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                                userName = "";
                            }
                            // Pairing values change only when matchUser is present; without it the
                            // previously stored pairing stays. If any of its six fields is
                            // missing, all six are blanked, and onClick then treats the user as
                            // unpaired.
                            if (data.has("matchUser")) {//有配对用户信息
                                try {
                                    JSONObject matchData = data.getJSONObject("matchUser");
                                    String matchUserUrl = matchData.getString("user_url");
                                    String matchUserName = matchData.getString("user_name");
                                    String matchBirthDay = matchData.getString("birth_day");
                                    String matchGender = matchData.getString("gender");
                                    String matchUserId = matchData.getString("id");
                                    String matchImUserId = matchData.getString("im_userid");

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


                            // Overwrites the stored session and profile values, including the
                            // token returned by the server.
                            sps.setPreferenceValue("token", token);
                            sps.setPreferenceValue("userCode", userId);
                            sps.setPreferenceValue("peiduiCode", peiduiCode);
                            sps.setPreferenceValue("userPhone", phone);
                            sps.setPreferenceValue("userName", userName);
                            sps.setPreferenceValue("userUrl", userUrl);
                            sps.setPreferenceValue("vipState", vipState);
                            sps.setPreferenceValue("vipTime", vipTime);
                            sps.setPreferenceValue("vipDay", vipdays);
                            sps.setPreferenceValue("vipTimes", vipTimes);
                            sps.setPreferenceValue("vipType", viptype);
                            sps.setPreferenceValue("gender", gender);
                            sps.setPreferenceValue("birthDay", birthDay);
                            sps.setPreferenceValue("pId", pId);
                            sps.setPreferenceValue("userGold", userGold);
                            sps.setPreferenceValue("userBalance", userBalance);
                            sps.setPreferenceValue("userTili", userTili);

                            // "1" stores locationStatus true, and any other value, such as "0",
                            // stores false. A missing key throws here after the preferences above
                            // are already saved, so the views below stay unchanged.
                            String positionStatus = data.getString("position_status");//0是没开，1是已开
                            if ("1".equals(positionStatus)) {
                                sps.setPreferenceValue("locationStatus", true);
                            } else {
                                sps.setPreferenceValue("locationStatus", false);
                            }

                            //根据状态更新界面显示
                            if ("1".equals(vipState.trim())) {
                                updateVipShow(true);
                            } else {
                                updateVipShow(false);
                            }

                            // With no name, the app name followed by the user id is shown; id
                            // "1024" gives the app name then "1024".
                            if (TextUtils.isEmpty(userName)) {
                                textView_my_name.setText(getString(R.string.app_name) + userId);
                            } else {
                                textView_my_name.setText(userName);
                            }
                            textView_phone.setText(phone);
                            textView_phone.setVisibility(View.VISIBLE);
                            // A vipTime of "null" or "0" is blanked, so no expiry line appears.
                            // Any other value is converted by TimeUtils.timeStamp2Date and shown
                            // only while isShowAd is true.
                            if (vipTime != null && !"null".equals(vipTime) && !"0".equals(vipTime)) {

                            } else {
                                vipTime = "";
                            }
                            if (!TextUtils.isEmpty(vipTime)) {
                                if (ZZApplication.isShowAd) {
                                    textView_vips.setText(vipTime);
                                    textView_vips.setText("会员到期时间: " + TimeUtils.timeStamp2Date(vipTime, null));
                                    textView_vips.setVisibility(View.VISIBLE);
                                } else {
                                    textView_vips.setText(vipTime);
                                    textView_vips.setText("会员到期时间: " + TimeUtils.timeStamp2Date(vipTime, null));
                                    textView_vips.setVisibility(View.GONE);
                                }
                            } else {
                                textView_vips.setText(vipTime);
                                textView_vips.setVisibility(View.GONE);
                            }

                            // Glide centre-crops the avatar from userUrl, caches it on disk and
                            // falls back to the default head image on error. An exception while
                            // starting the load is only logged.
                            try {
                                RequestOptions options = new RequestOptions()
                                        .centerCrop()
                                        .error(R.mipmap.icd_mine_head)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                                Glide.with(getActivity()).load(userUrl).apply(options).into(circleImageView_my_img);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The logout row becomes visible only after a successful user-info
                            // reply.
                            rl_logout.setVisibility(View.VISIBLE);
                        } else {
                            // A non-200 reply is treated as an invalid session: every stored user
                            // and pairing value is blanked. doCheckLoginOrNot then finds no token
                            // and redraws the logged-out page, and the server's message is
                            // toasted.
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
                            doCheckLoginOrNot();
                            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SealHttpAction.REQUEST_CODE_LOGINOUT:
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        String status_code = jsonObject.optString("status_code");
                        // Local data is cleared only on a 200 reply; any other reply or a parse
                        // error keeps the user logged in locally.
                        if ("200".equals(status_code)) {
                            logout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failure only closes the progress dialog; nothing is cleared and no message is shown.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 退出账号，将本地的登录信息清空
     */
    public void logout() {
        // Blanks the same keys as the non-200 user-info branch; locationStatus is left as it was.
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
        // With the token now empty, this redraws the logged-out state without a network call.
        doCheckLoginOrNot();
    }
}
