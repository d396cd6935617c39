package com.lorvatro.lianairiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.PayWebActivity;
import com.lorvatro.lianairiji.activity.RechargeNewActivity;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private JSONObject me;

    @Before
    public void setUp() throws Exception {
        me = StubBackend.couple()[0];
        ZZApplication.isShowAd = true;   // as the start sets it from /switch
    }

    /** The pay page the screen opened: loaded with the Referer, then left with back; the query's dialog. */
    private String payAndComeBack(Activity screen, String type) throws Exception {
        PayWebActivity web = GiftTest.next(screen, PayWebActivity.class);
        String url = web.getIntent().getStringExtra("url");
        assertEquals(type, web.getIntent().getStringExtra("type"));
        assertTrue(url.startsWith(StubBackend.start() + "/pay/"));
        WebView page = web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(web.getIntent().getStringExtra("referer"), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        ShadowAlertDialog.reset();
        web.onBackPressed();
        StubBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单未支付！", shadowOf(dialog).getMessage().toString());
        assertEquals("0", new SharedPreferencesSettings(screen).getPreferenceValue("vipState", ""));
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void rechargeCreatesAnOrderOpensItsPayPageAndFindsItUnpaid() throws Exception {
        NewMainActivity home = GiftTest.meTab(me);
        home.findViewById(R.id.ll_buy_coin).performClick();
        RechargeNewActivity recharge = GiftTest.next(home, RechargeNewActivity.class);
        GridView grid = recharge.findViewById(R.id.gv_pay);
        StubBackend.waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("100", ((TextView) recharge.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.ll_alipay).getVisibility());

        grid.performItemClick(null, 1, 1);   // 30元, 300心动币
        recharge.findViewById(R.id.ll_alipay).performClick();
        StubBackend.waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        String page = payAndComeBack(recharge, "AliPay");
        assertTrue(page.contains("30.00"));
        assertEquals("100", StubBackend.info(me).getString("user_tili"));
    }

    @Test
    public void vipSpecsLeadToAnUnpaidOrderAndTheGatesStay() throws Exception {
        NewMainActivity home = GiftTest.meTab(me);
        home.findViewById(R.id.btn_recharge).performClick();
        VipPayActivity vip = GiftTest.next(home, VipPayActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        RecyclerView rv = vip.findViewById(R.id.recyclerview_payment);
        StubBackend.waitFor(() -> rv.getAdapter().getItemCount() == 5);   // head, three specs, foot
        View year = GiftTest.rows(rv, R.id.tv_pay_title).get(1);
        assertEquals("98.00", ((TextView) year.findViewById(R.id.tv_pay_value)).getText().toString());
        assertEquals("仅需0.26元/天", ((TextView) year.findViewById(R.id.tv_value_desc1)).getText().toString());

        year.performClick();
        vip.findViewById(R.id.ll_wechat).performClick();
        StubBackend.waitFor(() -> shadowOf(vip).peekNextStartedActivity() != null);
        assertTrue(payAndComeBack(vip, "WeiXin").contains("年度会员"));
        assertEquals(false, StubBackend.info(me).getBoolean("is_vip"));

        // The VIP gate of the visit history still leads to the VIP screen.
        home.findViewById(R.id.ll_login_history).performClick();
        assertEquals(VipPayActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
