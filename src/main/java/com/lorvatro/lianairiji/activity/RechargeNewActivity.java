/*
 * Sells top-ups through a three-step request flow that is dispatched by code through request(),
 * doInBackground and onSuccess. Code 73 loads the purchasable specs into a grid, code 9 creates a
 * payment order for the selected spec with WeChat or Alipay, and code 17 asks whether that order
 * was paid. The fields currentSelectedVipGuiGeEntity, rechargeType and out_trade_no carry state
 * from one step to the next. The order reply's payment info opens in PayWebActivity, which calls
 * back to start the status query. A paid order rewrites the stored user profile in
 * SharedPreferences and refreshes the balance shown on screen.
 */
package com.lorvatro.lianairiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.PayListAdapter;
import com.lorvatro.lianairiji.util.CommonUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.VipGuiGeEntity;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.async.OnDataListener;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.NoScrollGriView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeNewActivity extends BaseActivity implements OnDataListener, View.OnClickListener {

    private LinearLayout ll_wechat, ll_alipay;
    private NoScrollGriView mGVPay;
    private PayListAdapter adapter;
    /**
     * Holds "WeiXin" or "AliPay", set by whichever button was tapped. doInBackground reads it to
     * pick the payment code, and onSuccess reads it to pick the payment page's type extra.
     */
    private String rechargeType;
    private TextView tv_base_title, tv_money, btn_bill;
    private ImageView iv_bill;
    private RelativeLayout rl_left_back;
    /**
     * Order number from the last successful code-9 reply; request 17 queries this order, so a
     * code-9 success must come first.
     */
    private String out_trade_no;
    private int money;
    /**
     * Created in onCreate and used for all three requests.
     */
    private SealHttpAction action;
    private SharedPreferencesSettings sps;
    /**
     * The spec an order is created for: the first spec once the list loads, then whichever grid
     * cell was tapped last.
     */
    private VipGuiGeEntity currentSelectedVipGuiGeEntity;
    /**
     * Filled in server order by the code-73 reply, so grid positions index straight into it.
     */
    private List<VipGuiGeEntity> vipGuiGeEntityList = new ArrayList<VipGuiGeEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        action = new SealHttpAction(this);
        sps = new SharedPreferencesSettings(this);
        initView();
        // Dismissed by onSuccess or onFailure when request 73 completes.
        DialogMaker.showProgressDialog(this, getString(R.string.text_loading), true);
        request(73);
    }

    private void initView() {
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.recharge);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_money = (TextView) findViewById(R.id.tv_money);
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        ll_wechat.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);

        btn_bill = (TextView) findViewById(R.id.btn_bill);
        iv_bill = (ImageView) findViewById(R.id.iv_bill);

        iv_bill.setOnClickListener(this);
        btn_bill.setOnClickListener(this);

        //设置会员规格显示
        mGVPay = (NoScrollGriView) findViewById(R.id.gv_pay);
        adapter = new PayListAdapter(this);
        mGVPay.setAdapter(adapter);
        mGVPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Payment button visibility is not recomputed here; it still follows the method of
                // the first spec, as set when request 73 succeeded.
                currentSelectedVipGuiGeEntity = vipGuiGeEntityList.get(position);
                adapter.setSelected(position);
            }
        });

        updateTiliShow();

    }

    public void updateTiliShow() {
        // Shows "0" both when the key is missing and when the stored value is empty.
        String userTili = sps.getPreferenceValue("userTili", "0");
        if(!TextUtils.isEmpty(userTili)){
        } else {
            userTili = "0";
        }
        tv_money.setText(userTili);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                finish();
                break;
            // iv_bill and btn_bill open the same account list screen.
            case R.id.iv_bill:
                startActivity(new Intent(RechargeNewActivity.this, CoinAccountListActivity.class));
                break;
            case R.id.btn_bill:
                startActivity(new Intent(RechargeNewActivity.this, CoinAccountListActivity.class));
                break;
            case R.id.ll_wechat:
                // Both payment buttons send the same request; only rechargeType differs. It must
                // be set before request(9), because the background call reads it.
                rechargeType = "WeiXin";
                DialogMaker.showProgressDialog(RechargeNewActivity.this, getString(R.string.text_load));
                request(9);
                break;

            case R.id.ll_alipay:
                rechargeType = "AliPay";
                DialogMaker.showProgressDialog(RechargeNewActivity.this, getString(R.string.text_load));
                request(9);
                break;


        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        switch (requestCode) {
            case 73:
                try {
                    // A network error becomes a null result, which onSuccess ignores after closing
                    // the dialog.
                    return action.getCoinPaySpecs();
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
            case 9:
                // WeiXin maps to payment code 2 and anything else to 3; the same values appear as
                // method codes in the spec handling below.
                int payment = 2;
                if ("WeiXin".equals(rechargeType)) {
                    payment = 2;
                } else {
                    payment = 3;
                }
                // Needs a selected spec. It is set to the first spec when request 73 succeeds, or
                // by a grid tap; without one no order is created.
                if (currentSelectedVipGuiGeEntity == null) {
                    return null;
                }
                return action.createPay(currentSelectedVipGuiGeEntity.getEntity(), payment + "");
            case 17:
                // Uses the order number stored by the last code-9 success.
                return action.queryOrder(out_trade_no);
        }

        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismissed for every code, even when the result is null or cannot be parsed.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requestCode) {
                case 9:
                    try {
                        String response = (String) result;
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status_code").equals("200")) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                            String prepare_pay_info = jsonObject2.getString("prepare_pay_info");
                            // Saved before the payment page opens, so a later status query has an
                            // order to look up.
                            out_trade_no = jsonObject2.getString("out_trade_no");
                            if ("AliPay".equals(rechargeType)) {
                                Intent intent = new Intent(RechargeNewActivity.this, PayWebActivity.class);
                                intent.putExtra("url", prepare_pay_info);
                                intent.putExtra("title", "wap");
                                intent.putExtra("type", "AliPay");
                                intent.putExtra("referer", "http://www.merchant.example");
                                startActivity(intent);
                                // The callback is handed over through a static setter on
                                // PayWebActivity. When that screen calls payStatusQuery, a
                                // progress dialog opens and request 17 checks the order saved
                                // above. The Alipay and WeChat branches differ only in the type
                                // extra.
                                PayWebActivity.setOnItemClickListener(new PayWebActivity.OnItemClickListener() {
                                    @Override
                                    public void payStatusQuery() {
                                        DialogMaker.showProgressDialog(RechargeNewActivity.this, getString(R.string.text_load));
                                        request(17);
                                    }
                                });
                            } else {
                                Intent intent = new Intent(RechargeNewActivity.this, PayWebActivity.class);
                                intent.putExtra("url", prepare_pay_info);
                                intent.putExtra("title", "wap");
                                intent.putExtra("type", "WeiXin");
                                intent.putExtra("referer", "http://www.merchant.example");
                                startActivity(intent);
                                PayWebActivity.setOnItemClickListener(new PayWebActivity.OnItemClickListener() {
                                    @Override
                                    public void payStatusQuery() {
                                        DialogMaker.showProgressDialog(RechargeNewActivity.this, getString(R.string.text_load));
                                        request(17);
                                    }
                                });
                            }
                        } else {
                            String display_info = jsonObject.getString("message");
                            Toast.makeText(this, display_info, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 17:
                    try {
                        String response = (String) result;
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status_code").equals("200")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            // getBoolean throws if finish is absent; the outer catch then skips
                            // both dialogs.
                            boolean finish = jsonObject1.getBoolean("finish");
                            CommonUtil commonUtil = new CommonUtil();

                            // A paid order returns the refreshed user record, which replaces the
                            // stored profile below. A missing token, is_vip or vip_type throws and
                            // aborts the whole update; the other fields fall back to empty strings
                            // through optString.
                            if (finish == true) {
                                JSONObject userInfo = jsonObject1.getJSONObject("userInfo");
                                String token = userInfo.getString("token");
                                String user_id = userInfo.optString("id");
                                String code = userInfo.optString("code");
                                String phone = userInfo.optString("user_phone");
                                String user_name = userInfo.optString("user_name");
                                String avatar_url = userInfo.optString("user_url");

                                String p_id = userInfo.optString("p_id");
                                String user_gold = userInfo.optString("user_gold");
                                String user_balance = userInfo.optString("user_balance");
                                String user_tili = userInfo.optString("user_tili");

                                boolean is_vip = userInfo.getBoolean("is_vip");
                                String vip_state = "0";
                                if (is_vip)
                                    vip_state = "1";
                                String vip_time = userInfo.optString("vip_time");
                                String vip_day = userInfo.optString("vip_day");

                                String vip_times = userInfo.optString("vip_times");
                                String vip_type = userInfo.getString("vip_type");
                                String gender = userInfo.optString("gender");
                                String birth_day = userInfo.optString("birth_day");

                                // The literal text "null" and an empty name are both stored as an
                                // empty string.
                                if (user_name == null || user_name.equals("null")) {
                                    user_name = "";
                                }
                                if (TextUtils.isEmpty(user_name)) {
                                    user_name = "";
                                }
                                JSONObject matchUserJSON = null;
                                // Partner fields are written only when matchUser exists; otherwise
                                // the stored values stay. All five reads run before any write, so
                                // one missing field means none are written, and the catch then
                                // clears all five.
                                if (userInfo.has("matchUser")) {
                                    try {
                                        matchUserJSON = userInfo.getJSONObject("matchUser");
                                        String user_url_match = matchUserJSON.getString("user_url");
                                        String user_name_match = matchUserJSON.getString("user_name");
                                        String birth_day_match = matchUserJSON.getString("birth_day");
                                        String gender_match = matchUserJSON.getString("gender");
                                        String id_match = matchUserJSON.getString("id");

                                        sps.setPreferenceValue("matchUserUrl", user_url_match);
                                        sps.setPreferenceValue("matchUserName", user_name_match);
                                        sps.setPreferenceValue("matchBirthDay", birth_day_match);
                                        sps.setPreferenceValue("matchGender", gender_match);
                                        sps.setPreferenceValue("matchUserId", id_match);

                                    } catch (Exception e1) {
                                        sps.setPreferenceValue("matchUserUrl", "");
                                        sps.setPreferenceValue("matchUserName", "");
                                        sps.setPreferenceValue("matchBirthDay", "");
                                        sps.setPreferenceValue("matchGender", "");
                                        sps.setPreferenceValue("matchUserId", "");

                                        e1.printStackTrace();
                                    }
                                }

                                // Some keys differ from the JSON names: id is stored as userCode
                                // and code as peiduiCode.
                                sps.setPreferenceValue("token", token);
                                sps.setPreferenceValue("userCode", user_id);
                                sps.setPreferenceValue("peiduiCode", code);
                                sps.setPreferenceValue("userPhone", phone);
                                sps.setPreferenceValue("userName", user_name);
                                sps.setPreferenceValue("userUrl", avatar_url);
                                sps.setPreferenceValue("vipState", vip_state);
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
                                // Re-reads the userTili just written, so the on-screen balance
                                // matches the server reply.
                                updateTiliShow();
                                // Shows the completion message. The unpaid branch shows a not-paid
                                // message instead and leaves the preferences unchanged.
                                commonUtil.showNormalDialog("订单支付完成！", RechargeNewActivity.this);
                            } else {
                                commonUtil.showNormalDialog("订单未支付！", RechargeNewActivity.this);
                            }
                        } else {
                            String display_info = jsonObject.getString("message");
                            Toast.makeText(this, display_info, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 73:
                    try {
                        String response = (String) result;
                        JSONObject jsonObject = new JSONObject(response);
                        // Uses optString here, so a missing status_code falls through to the else
                        // branch and its getString("message").
                        if ("200".equals(jsonObject.optString("status_code"))) {
                            try {
                                JSONArray array = jsonObject.getJSONArray("data");
                                // Cleared only after the data array is read, so a reply without
                                // one leaves the previous list in place.
                                vipGuiGeEntityList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject tempObject = (JSONObject) array.getJSONObject(i);
                                    int id = tempObject.getInt("id");
                                    String title = tempObject.getString("title");
                                    String alt = tempObject.getString("alt");
                                    String type = tempObject.getString("type");
                                    String price = tempObject.getString("price");
                                    String label = tempObject.getString("label");
                                    String num = tempObject.getString("num");
                                    String method = tempObject.getString("method");
                                    String entity = tempObject.getString("entity");

                                    VipGuiGeEntity vipGuiGeEntity = new VipGuiGeEntity();
                                    vipGuiGeEntity.setId(String.valueOf(id));
                                    vipGuiGeEntity.setTitle(title);
                                    vipGuiGeEntity.setAlt(alt);
                                    vipGuiGeEntity.setType(type);
                                    vipGuiGeEntity.setPrice(price);
                                    vipGuiGeEntity.setLabel(label);
                                    vipGuiGeEntity.setNum(num);
                                    vipGuiGeEntity.setMethod(method);
                                    vipGuiGeEntity.setEntity(entity);
                                    vipGuiGeEntityList.add(vipGuiGeEntity);
                                }

                            } catch (Exception e) {
                                // A bad entry ends the loop but keeps the specs parsed so far; the
                                // selection step below still runs.
                                e.printStackTrace();
                            }
                            // On an empty list get(0) throws IndexOutOfBoundsException and the
                            // outer catch swallows it. The selection keeps its previous value,
                            // which is null on first load, so code 9 then creates no order.
                            currentSelectedVipGuiGeEntity = vipGuiGeEntityList.get(0);
                            adapter.setSelected(0);
                            adapter.setDataSet(vipGuiGeEntityList);
                            String method = currentSelectedVipGuiGeEntity.getMethod();
                            // method decides which payment buttons show: "4" shows both, "2" only
                            // WeChat, "3" only Alipay, and anything else hides both. Only the
                            // first spec's method is consulted.
                            if("4".equals(method)){
                                ll_wechat.setVisibility(View.VISIBLE);
                                ll_alipay.setVisibility(View.VISIBLE);

                            } else if("2".equals(method)){
                                ll_wechat.setVisibility(View.VISIBLE);
                                ll_alipay.setVisibility(View.GONE);
                            } else if("3".equals(method)){
                                ll_wechat.setVisibility(View.GONE);
                                ll_alipay.setVisibility(View.VISIBLE);
                            } else {
                                ll_wechat.setVisibility(View.GONE);
                                ll_alipay.setVisibility(View.GONE);
                            }

                        } else {
                            String display_info = jsonObject.getString("message");
                            Toast.makeText(this, display_info, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failure on any code only closes the dialog. No message is shown, and the selection,
        // rechargeType and out_trade_no keep their values.
        DialogMaker.dismissProgressDialog();
    }

}
