/*
 * Gift store screen: a paged gift picker, a preview of the selected gift's animation, and the
 * user's coin balance kept in the "userTili" preference. Choosing a gift updates the preview
 * through the listener given to AvchatGiftView. Tapping present checks the stored balance against
 * price × count, shows a progress dialog and starts a send request. doInBackground then calls the
 * send API with the gift id, and onSuccess parses the JSON reply. On status "200" the cost is
 * deducted locally and a popup is shown that closes itself after two seconds; on any other status
 * the server's message is shown as a toast.
 */
package com.lorvatro.lianairiji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.gift.AvchatGiftView;
import com.lorvatro.lianairiji.util.gift.GiftEntity;
import com.lorvatro.lianairiji.util.gift.IGiftSelectedListener;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * @Description: 礼物商店
 */
public class GiftShopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the gift being sent, captured in sendGift before the request so that doInBackground
     * can read it.
     */
    private int giftId = 0;
    private ImageView iv_gif_show, iv_back;
    private Activity context;
    private View view;

    private TextView tv_gift_pop_coins;
    private TextView tv_gift_pop_recharge;
    private PopupWindow msgPop;
    private TextView tv_gift_pop_total_pages;
    private TextView tv_gift_pop_current_page;
    private EditText et_gift_pop_quantity;
    private SharedPreferences sharedPreferences;
    private CheckBox cb_gift_pop_anonymous;
    private RelativeLayout rl_left_back;
    private boolean checkBox;
    private TextView tv_gift_pop_present;
    private TextView tv_base_title;
    private SealHttpAction sealAction;
    /**
     * Quantity used both for the balance check and for the deduction after success; it starts at
     * "1" and nothing on this screen changes it.
     */
    String count = "1";
    /**
     * Built by setListener and handed to AvchatGiftView at construction, so it has to exist before
     * showAvchatGiftView runs.
     */
    private IGiftSelectedListener listener;
    private String friendId;
    private SharedPreferences.Editor editor;
    /**
     * Balance shown in tv_gift_pop_coins, seeded from "userTili" and replaced after each
     * successful send.
     */
    private long has_coins;
    private AvchatGiftView avchatGiftView;
    private ViewPager vp_gift_pop;
    GiftEntity giftItem;

    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_shop);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarCompat.changeToLightStatusBar(this);

        sps = new SharedPreferencesSettings(this);
        context = this;
        view = getWindow().getDecorView();
        iv_back = findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.gift_shop);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        iv_gif_show = findViewById(R.id.iv_gif_show);
        tv_gift_pop_coins = findViewById(R.id.tv_gift_pop_coins);
        tv_gift_pop_recharge = findViewById(R.id.tv_gift_pop_recharge);
        vp_gift_pop = findViewById(R.id.vp_gift_pop);
        tv_gift_pop_current_page = findViewById(R.id.tv_gift_pop_current_page);
        tv_gift_pop_total_pages = findViewById(R.id.tv_gift_pop_total_pages);
        cb_gift_pop_anonymous = findViewById(R.id.cb_gift_pop_anonymous);
        et_gift_pop_quantity = findViewById(R.id.et_gift_pop_quantity);
        tv_gift_pop_present = findViewById(R.id.tv_gift_pop_present);


        tv_gift_pop_recharge.setOnClickListener(this);
        tv_gift_pop_present.setOnClickListener(this);

        String userTili = sps.getPreferenceValue("userTili", "0");
        if (TextUtils.isEmpty(userTili)) userTili = "0";
        // A stored value that is not numeric makes parseLong throw NumberFormatException, so the
        // preference is expected to hold a plain integer.
        has_coins = Long.parseLong(userTili);

        findViewById(R.id.ll_gift_pop_root).setOnClickListener(this);

        /**
         * glide 设置礼物
         */
        setListener();

        // Must come after setListener(); otherwise the gift view would be created with a null
        // selection listener.
        showAvchatGiftView();
        initData();

    }

    /**
     * 显示选择礼物的
     */
    private void showAvchatGiftView() {
        // The picker is created once and reused if this method runs again.
        if (avchatGiftView == null) {
            avchatGiftView = new AvchatGiftView(context, listener, vp_gift_pop);
        }
        avchatGiftView.setOnPageListener(new AvchatGiftView.OnPageListener() {
            @Override
            public void onPageListener(int currentItem, int size) {
                // With no pages the total shows "1" and the current page label is left as it is;
                // otherwise the 0-based index is shown 1-based, e.g. currentItem 0 of size 3 gives
                // "1" and "3".
                if (size == 0) {
                    tv_gift_pop_total_pages.setText("1");

                } else {
                    tv_gift_pop_current_page.setText("" + (currentItem + 1));
                    tv_gift_pop_total_pages.setText("" + size);
                }
            }
        });
        avchatGiftView.showGifts();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftShopActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance and clears the screens above
        // it instead of stacking a second store.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initData() {
        setData(has_coins);
    }

    public void setData(long has_coins) {

        // Skips the update if the coins view is not bound, leaving the cached balance unchanged.
        if (tv_gift_pop_coins == null) {
            return;
        }
        this.has_coins = has_coins;
        tv_gift_pop_coins.setText("" + has_coins);
    }

    /**
     * 发送礼物的方法
     */
    private void sendGift() {
        giftId = avchatGiftView.getSelectedGiftId();
        giftItem = avchatGiftView.getSelectedGift();
        Log.e("xxx", "giftItem===>" + giftItem.getName());
        Log.e("xxx", "giftId===>" + giftId);

        // An empty count falls back to 1.
        int giftCount = TextUtils.isEmpty(count) ? 1 : Integer.parseInt(count);
        boolean needAnonymous = checkBox;

        //判断余额不足的情况
        String userTili = sps.getPreferenceValue("userTili", "0");
        if (TextUtils.isEmpty(userTili)) userTili = "0";
        // Only a balance strictly greater than the cost may send; e.g. 100 coins and a 30-coin
        // gift ×1 leaves 70 and proceeds, while an exact 100-coin cost leaves 0 and shows the "not
        // enough" toast.
        if (Integer.parseInt(userTili) - (Integer.parseInt(giftItem.getBuy_coin_number()) * giftCount) > 0) {

        } else {
            Toast.makeText(GiftShopActivity.this, getString(R.string.money_not_enough), Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog opened here is closed in onSuccess or onFailure.
        DialogMaker.showProgressDialog(this, getString(R.string.text_load));
        request(SealHttpAction.REQUEST_CODE_SendGift);
    }

    private void setListener() {
        listener = new IGiftSelectedListener() {
            @Override
            public void onGiftSelected(String data) {
                // The selection arrives as a string index into AvchatGiftView's static gift list,
                // and that gift's animation is loaded into the preview.
                GiftEntity item = AvchatGiftView.giftItemList.get(Integer.parseInt(data));
                Glide.with(GiftShopActivity.this)
                        .load(item.getGif())
                        .into(iv_gif_show);
            }
        };
    }

    /**
     * 赠送成功后弹出提示，并扣除金币
     */
    private void showLocalMsg(int num) {

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_present_success_pop, null);
        // The popup's root view is routed to onClick, so tapping it dismisses the popup early.
        contentView.findViewById(R.id.avchat_present_success_root).setOnClickListener(this);

        TextView tvTip = (TextView) contentView.findViewById(R.id.tv_title);
        ImageView image = (ImageView) contentView.findViewById(R.id.gift_info_image);
        TextView name = (TextView) contentView.findViewById(R.id.gift_info_name);
        TextView coin = (TextView) contentView.findViewById(R.id.gift_info_coins);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        msgPop = new PopupWindow(contentView, width, height, true);
        msgPop.setFocusable(true);
        // A background drawable is set together with outside touch so that taps outside the popup
        // close it.
        msgPop.setBackgroundDrawable(new BitmapDrawable());
        msgPop.setAnimationStyle(R.style.DialogAnimation);
        msgPop.setOutsideTouchable(true);


        tvTip.setText("已成功送出，对方已收到");
        Glide.with(context)
                .load(giftItem.getGif())
                .into(image);
        name.setText("礼物：" + giftItem.getName());
        // Shows the total cost, e.g. a price of 30 with num 2 displays "-60金币".
        coin.setText("-" + Integer.parseInt(giftItem.getBuy_coin_number()) * num + "金币");

        String userTili = sps.getPreferenceValue("userTili", "0");
        if (TextUtils.isEmpty(userTili)) userTili = "0";

        // The deduction is done locally from the stored balance, not from a server value; e.g.
        // "100" minus 30 × 1 stores "70" and shows 70.
        int tempTili = Integer.parseInt(userTili) - Integer.parseInt(giftItem.getBuy_coin_number()) * num;
        sps.setPreferenceValue("userTili", tempTili + "");
        setData(tempTili);

        msgPop.showAtLocation(view, Gravity.CENTER, 0, 0);
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dismissLocalMsg();

            }
        };
        // Auto-closes after 2000 ms; dismissLocalMsg checks isShowing, so an earlier manual close
        // is harmless.
        handler.postDelayed(runnable, 2000);
    }

    public void dismissLocalMsg() {
        if (msgPop != null && msgPop.isShowing()) {
            msgPop.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.ll_gift_pop_root:
                // Taps on the root layout only log, so touches on the empty area do nothing else.
                Log.i("onClick == ", "onClick avchat_gift_popwindow_layout");
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.avchat_present_success_root://发送成功以后弹出框点击
                dismissLocalMsg();
                break;
            case R.id.tv_gift_pop_recharge:
                //充值的点击
                startActivity(new Intent(context, RechargeNewActivity.class));
                break;
            case R.id.tv_gift_pop_present:
                //赠送的点击事件
                sendGift();
                break;
        }
    }

    @Override
    public Object doInBackground(int what, String id) throws HttpException {

        String result = null;
        if (what == SealHttpAction.REQUEST_CODE_SendGift) {
            // Only the selected gift id is sent; other request codes return null, and onSuccess
            // then does nothing for them.
            result = action.sendGift(String.valueOf(giftId));
        }
        return result;
    }


    @Override
    public void onSuccess(int what, Object response) {
        // The dialog is dismissed before any checks, so it closes even when the response is null
        // or fails to parse.
        DialogMaker.dismissProgressDialog();
        if (response == null)
            return;
        if (what == SealHttpAction.REQUEST_CODE_SendGift) {
            try {
                String data = (String) response;
                JSONObject jsonObject = new JSONObject(data);
                // Any status other than "200" shows the server's "message" text; missing keys or
                // bad JSON throw and are only printed, leaving the balance untouched.
                if (jsonObject.getString("status_code").equals("200")) {
                    showLocalMsg(Integer.parseInt(count));
                } else {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int what, int code, Object response) {
        // A failed request only closes the progress dialog; no message is shown and the balance is
        // unchanged.
        DialogMaker.dismissProgressDialog();
    }

}
