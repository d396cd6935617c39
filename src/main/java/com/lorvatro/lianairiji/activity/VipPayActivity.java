/*
 * Loads the VIP plans from the server, shows them as a one-column list, lets the user pick a plan
 * and a payment channel, creates an order, and later checks whether that order was paid. Each
 * request code is handled in two steps: doInBackground makes the server call, and onSuccess parses
 * the String body that comes back. Code 8 fills the list and preselects a plan. Code 9 orders the
 * plan in selectedVipSpecsEntity using payType, keeps out_trade_no and opens PayWebActivity. That
 * screen's callback fires code 17, which queries out_trade_no and, once the order is paid,
 * rewrites the cached user profile in preferences.
 */
package com.lorvatro.lianairiji.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.adapter.multitype.MultiTypeAdapter;
import com.lorvatro.lianairiji.adapter.multitype.OnLoadMoreListener;
import com.lorvatro.lianairiji.util.CommonUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.StatusBarUtil;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.entity.VipFootEntity;
import com.lorvatro.lianairiji.util.entity.VipFootViewBinder;
import com.lorvatro.lianairiji.util.entity.VipGuiGeEntity;
import com.lorvatro.lianairiji.util.entity.VipHeadEntity;
import com.lorvatro.lianairiji.util.entity.VipHeadViewBinder;
import com.lorvatro.lianairiji.util.entity.VipSpecViewBinder;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same listener handles the back arrow and the two pay buttons, and onClick tells them apart
 * by view id.
 */
public class VipPayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * The grid has a single column, so every row takes the full width.
     */
    private static final int SPAN_COUNT = 1;
    /**
     * isLoadingData guards the delayed first load in onCreate. The only place that sets it is the
     * Runnable, right after request 8 is issued.
     */
    protected boolean canLoadMore = false, isLoadingData = false;
    /**
     * This is the one list the adapter, the span lookup and the selection listener all read. The
     * spec response appends a header, one entry per plan and then a footer.
     */
    List<Object> items = new ArrayList<>();
    private int page = 1, pagesize = 1000;
    private SharedPreferencesSettings sps;
    private String returnUrl = "";
    /**
     * The default of 2 is the same code the ll_wechat button sets, and it reaches the server as
     * the text "2".
     */
    private int payType = 2;
    private View ll_pay, ll_wechat, ll_alipay;
    /**
     * This holds the plan that request 9 orders. The first plan of the spec response sets it, and
     * every tap on a plan replaces it.
     */
    private VipGuiGeEntity selectedVipSpecsEntity;
    /**
     * The order number from a successful request 9. Request 17 sends it back to the server to look
     * up that order.
     */
    private String out_trade_no;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack, closing the screens
     * above it, instead of stacking a second payment screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_payment);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.translucentStatusBar(this);  //设置透明状态栏
        StatusBarUtil.setMargin(this, findViewById(R.id.iv_back));
        sps = new SharedPreferencesSettings(this);
        ll_pay = findViewById(R.id.ll_pay);
        ll_wechat = findViewById(R.id.ll_wechat);
        ll_alipay = findViewById(R.id.ll_alipay);
        ll_wechat.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_payment);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        // The binder is kept in a local variable so the tap listener below can be attached to the
        // same instance the adapter uses.
        VipSpecViewBinder binder = new VipSpecViewBinder();
        adapter.register(VipHeadEntity.class, new VipHeadViewBinder());
        adapter.register(VipFootEntity.class, new VipFootViewBinder());
        adapter.register(VipGuiGeEntity.class, binder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        //点击选中规格
        binder.setItemClickListener(new VipSpecViewBinder.onItemClickListener() {
            @Override
            public void onupdate(VipGuiGeEntity entityView) {
                selectedVipSpecsEntity = entityView;
                for (Object item : items) {
                    if (item instanceof VipGuiGeEntity) {
                        VipGuiGeEntity entity = (VipGuiGeEntity) item;
                        if (entity.getId() == entityView.getId()) {
                            entity.setSelected(true);
                        } else {
                            entity.setSelected(false);
                        }
                    }
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
        final GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        // Every branch returns 1 because SPAN_COUNT is 1, so the loading rows and the plan rows
        // each fill a whole row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        // isLoadingData is still false at this point, so the first load is always posted. The
        // Handler is created on the main thread, so the Runnable also runs there, 600 ms later.
        if (!isLoadingData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    DialogMaker
                            .showProgressDialog(VipPayActivity.this, getString(R.string.text_load));
                    request(8);
                    isLoadingData = true;
                }
            }, 600);
        }

    }

    /**
     * payType is set before request(9) because doInBackground reads it when it builds the order.
     * For example, tapping ll_alipay sends "3".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_wechat:
                payType = 2;
                DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load));
                request(9);
                break;
            case R.id.ll_alipay:
                payType = 3;
                DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load));
                request(9);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        switch (requestCode) {
            case 8:
                try {
                    return action.getPaySpecsVip();
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
            case 16:
                try {
                    return action.getPayTypeList();
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
            case 9:
                // Needs selectedVipSpecsEntity to be non-null, which only a successful request 8
                // or a spec tap provides; without it no order is created. payType goes to the
                // server as the string "2" or "3".
                if (selectedVipSpecsEntity == null) {
                    return null;
                }
                return action.createPay(selectedVipSpecsEntity.getEntity(), payType + "");
            case 17:
                return action.queryOrder(out_trade_no);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Every request code expects its result as a String body. A null one (a failed spec load
        // or no spec to order) only closes the progress dialog.
        if (result == null) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        // All four codes return raw JSON text, so the cast holds for every non-null result.
        String body = (String) result;
        switch (requestCode) {
            case 8:
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // status_code is compared as a string. Any value other than "200" shows the
                    // server's message and leaves the list as it was.
                    if ("200".equals(jsonObject.optString("status_code"))) {
                        VipHeadEntity headEntity = new VipHeadEntity();
                        items.add(headEntity);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            // getInt and getString throw when a key is missing. The catch below
                            // then ends the parse before the adapter receives the list, so nothing
                            // is redrawn.
                            int id = jsonObject1.getInt("id");
                            String title = jsonObject1.getString("title");
                            String alt = jsonObject1.getString("alt");
                            String type = jsonObject1.getString("type");
                            String price = jsonObject1.getString("price");
                            String label = jsonObject1.getString("label");
                            String num = jsonObject1.getString("num");
                            String method = jsonObject1.getString("method");
                            String entity = jsonObject1.getString("entity");
                            int discount_day = jsonObject1.getInt("discount_day");
                            VipGuiGeEntity entity1 = new VipGuiGeEntity();
                            entity1.setId(String.valueOf(id));
                            entity1.setTitle(title);
                            entity1.setAlt(alt);
                            entity1.setType(type);
                            entity1.setPrice(price);
                            entity1.setLabel(label);
                            entity1.setNum(num);
                            entity1.setMethod(method);
                            entity1.setEntity(entity);
                            entity1.setDiscount_day(discount_day);
                            // The first plan is preselected, so a pay button works without a tap.
                            // For example, with three plans, entry 0 is selected and stored, and
                            // entries 1 and 2 are cleared.
                            if (j == 0) {
                                entity1.setSelected(true);
                                selectedVipSpecsEntity = entity1;
                            } else {
                                entity1.setSelected(false);
                            }
                            items.add(entity1);
                        }
                        VipFootEntity footEntity = new VipFootEntity();
                        items.add(footEntity);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                        // The first plan's method decides which pay buttons show. "4" shows both,
                        // "2" shows only ll_wechat, "3" shows only ll_alipay, and any other value
                        // hides both. If the data array is empty, selectedVipSpecsEntity stays
                        // null, this call throws, and the catch swallows it, so the buttons keep
                        // their current visibility.
                        String method = selectedVipSpecsEntity.getMethod();
                        if ("4".equals(method)) {
                            ll_wechat.setVisibility(View.VISIBLE);
                            ll_alipay.setVisibility(View.VISIBLE);
                        } else if ("2".equals(method)) {
                            ll_wechat.setVisibility(View.VISIBLE);
                            ll_alipay.setVisibility(View.GONE);
                        } else if ("3".equals(method)) {
                            ll_wechat.setVisibility(View.GONE);
                            ll_alipay.setVisibility(View.VISIBLE);
                        } else {
                            ll_wechat.setVisibility(View.GONE);
                            ll_alipay.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(VipPayActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The server answers an order with data.prepare_pay_info, the page PayWebActivity
            // loads, and data.out_trade_no, which is kept for the status check. The two branches
            // below differ only in the "type" extra, which is chosen by payType 3 or anything
            // else.
            case 9:
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getString("status_code").equals("200")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String prepare_pay_info = jsonObject1.getString("prepare_pay_info");
                        out_trade_no = jsonObject1.getString("out_trade_no");
                        if (payType == 3) {
                            Intent intent = new Intent(this, PayWebActivity.class);
                            intent.putExtra("url", prepare_pay_info);
                            intent.putExtra("title", "wap");
                            intent.putExtra("type", "AliPay");
                            intent.putExtra("referer", "http://pay-referer.example");
                            startActivity(intent);
                            // The listener is set through a static setter just after starting
                            // PayWebActivity. When its payStatusQuery fires, this screen shows the
                            // progress dialog and issues request 17 for the stored out_trade_no.
                            PayWebActivity.setOnItemClickListener(new PayWebActivity.OnItemClickListener() {
                                @Override
                                public void payStatusQuery() {
                                    DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load));
                                    request(17);
                                }
                            });
                        } else {
                            Intent intent = new Intent(this, PayWebActivity.class);
                            intent.putExtra("url", prepare_pay_info);
                            intent.putExtra("title", "wap");
                            intent.putExtra("type", "WeiXin");
                            intent.putExtra("referer", "http://pay-referer.example");
                            startActivity(intent);
                            PayWebActivity.setOnItemClickListener(new PayWebActivity.OnItemClickListener() {
                                @Override
                                public void payStatusQuery() {
                                    DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load));
                                    request(17);
                                }
                            });
                        }
                    } else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // data.finish says whether the order is paid. Only when it is true is userInfo read
            // and cached. Otherwise a dialog says the order is not paid.
            case 17:
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getString("status_code").equals("200")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        boolean isfinish = jsonObject1.getBoolean("finish");
                        CommonUtil commonUtil = new CommonUtil();
                        if (isfinish) {
                            // token, is_vip and vip_type are read with the throwing getters before
                            // any preference is written. If one of them is missing, the catch
                            // below skips every write, so the cached profile stays as it was.
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("userInfo");
                            String tokenString = jsonObject2.getString("token");
                            String userId = jsonObject2.optString("id");
                            String userCode = jsonObject2.optString("code");
                            String userPhone = jsonObject2.optString("user_phone");
                            String userName = jsonObject2.optString("user_name");
                            String userUrl = jsonObject2.optString("user_url");
                            String p_id = jsonObject2.optString("p_id");
                            String user_gold = jsonObject2.optString("user_gold");
                            String user_balance = jsonObject2.optString("user_balance");
                            String user_tili = jsonObject2.optString("user_tili");
                            boolean isVip = jsonObject2.getBoolean("is_vip");
                            // The cached VIP flag is text: is_vip true is stored as "1" and false
                            // as "0".
                            String vip_state = "0";
                            if (isVip) {
                                vip_state = "1";
                            }
                            String vip_time = jsonObject2.optString("vip_time");
                            String vip_day = jsonObject2.optString("vip_day");
                            String vip_times = jsonObject2.optString("vip_times");
                            String vip_type = jsonObject2.getString("vip_type");
                            String gender = jsonObject2.optString("gender");
                            String birth_day = jsonObject2.optString("birth_day");
                            // A name that reads "null" or is empty is cached as "".
                            if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                                userName = "";
                            }
                            // If matchUser is present and all five fields parse, the five match
                            // values are replaced. If any field fails, all five are cleared to ""
                            // so old and new values never mix. If matchUser is absent, the earlier
                            // match values stay untouched.
                            if (jsonObject2.has("matchUser")) {
                                try {
                                    JSONObject jsonObject3 = jsonObject2.getJSONObject("matchUser");
                                    String match_user_url = jsonObject3.getString("user_url");
                                    String match_user_name = jsonObject3.getString("user_name");
                                    String match_birth_day = jsonObject3.getString("birth_day");
                                    String match_gender = jsonObject3.getString("gender");
                                    String match_user_id = jsonObject3.getString("id");
                                    sps.setPreferenceValue("matchUserUrl", match_user_url);
                                    sps.setPreferenceValue("matchUserName", match_user_name);
                                    sps.setPreferenceValue("matchBirthDay", match_birth_day);
                                    sps.setPreferenceValue("matchGender", match_gender);
                                    sps.setPreferenceValue("matchUserId", match_user_id);
                                } catch (Exception e) {
                                    sps.setPreferenceValue("matchUserUrl", "");
                                    sps.setPreferenceValue("matchUserName", "");
                                    sps.setPreferenceValue("matchBirthDay", "");
                                    sps.setPreferenceValue("matchGender", "");
                                    sps.setPreferenceValue("matchUserId", "");
                                    e.printStackTrace();
                                }
                            }
                            sps.setPreferenceValue("token", tokenString);
                            // The keys do not match the JSON names one to one. "userCode" receives
                            // the user's id, and "peiduiCode" receives the code field.
                            sps.setPreferenceValue("userCode", userId);
                            sps.setPreferenceValue("peiduiCode", userCode);
                            sps.setPreferenceValue("userPhone", userPhone);
                            sps.setPreferenceValue("userName", userName);
                            sps.setPreferenceValue("userUrl", userUrl);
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
                            // The success dialog appears only after every preference has been
                            // written.
                            commonUtil.showNormalDialog("订单支付完成！", this);
                        } else {
                            commonUtil.showNormalDialog("订单未支付！", this);
                        }
                    } else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }
}
