/*
 * Robolectric tests of sending gifts, the partner's received-gift list and the coin records, each
 * checked both on the app's screens and in the stub backend's state. Each test starts from a fresh
 * couple made in setUp, signs a user in, opens the main screen and follows each started activity
 * with next. Stub replies arrive while the main looper runs, so every check on loaded data goes
 * through StubBackend.waitFor rather than a direct assert. Lists are checked with rows, which
 * counts only children that hold a given view id, so loading footers never count as records. The
 * static helpers such as next, meTab, rows, nextPage and failedPagesAreAskedForAgain are
 * package-visible, unlike the private ones.
 */
package com.lorvatro.lianairiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvatro.lianairiji.activity.CoinAccountListActivity;
import com.lorvatro.lianairiji.activity.GiftShopActivity;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.ReceiverGiftHistoryListActivity;
import com.lorvatro.lianairiji.activity.RechargeNewActivity;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    /**
     * A new pair from the stub for each test, so balances and records start empty and at the same
     * balance each time.
     */
    private JSONObject me, mate;

    @Before
    public void setUp() throws Exception {
        // Index 0 is the sender in these tests and index 1 the partner who receives.
        JSONObject[] couple = StubBackend.couple();
        me = couple[0];
        mate = couple[1];
    }

    /** The next activity the given one started, checked to be of the given class and set up. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric hands back the queued intent and removes it, so each call checks the next
        // start in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the same intent passes its extras, and setup runs the activity through
        // create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The app's main screen on the Me tab, signed in as the given user. */
    static NewMainActivity meTab(JSONObject user) throws Exception {
        StubBackend.signIn(user);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.rb_tab2).performClick();
        // Runs the work the tab switch posted, so the tab's views exist before the caller looks
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Waits until the page count reads "2", which only happens once the gift list has loaded and
     * been split into pages; picking before that would find no grid.
     */
    private GiftShopActivity openShop() throws Exception {
        StubBackend.signIn(me);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.rl_giftshop).performClick();
        GiftShopActivity shop = next(home, GiftShopActivity.class);
        TextView pages = shop.findViewById(R.id.tv_gift_pop_total_pages);
        StubBackend.waitFor(() -> "2".equals(pages.getText().toString()));
        return shop;
    }

    /** The grid of the shop's first page of gifts. */
    private static GridView firstPage(GiftShopActivity shop) {
        ViewPager pager = shop.findViewById(R.id.vp_gift_pop);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // Pager children are not assumed to be in page order, so the first page is the grid
            // whose first item has id 0.
            if (grid.getAdapter().getItemId(0) == 0) {
                return grid;
            }
        }
        throw new AssertionError("no first page");
    }

    /** Taps the gift at the given index on the first page. */
    private static void pick(GiftShopActivity shop, int index) {
        // Position and id are both the index, and the grid's click listener runs with no item
        // view; the idle then applies the UI update it posted.
        firstPage(shop).performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's shown rows that hold the given view (the loading footers don't). */
    static List<View> rows(RecyclerView rv, int id) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only attached children are seen, so this counts rows on screen; footers lack the id
            // and are skipped.
            if (rv.getChildAt(i).findViewById(id) != null) {
                rows.add(rv.getChildAt(i));
            }
        }
        return rows;
    }

    private String stubCoins(JSONObject user) throws Exception {
        // The balance comes back as a string, which is why the tests compare it with "100" or
        // "80".
        return StubBackend.info(user).getString("user_tili");
    }

    private String send(JSONObject from, String giftId) throws Exception {
        // Returns the reply's message text, for example "赠送成功" on success or the stub's shortage
        // message.
        return StubBackend.post("/qinglv/gifts/send", new JSONObject().put("token", from.getString("token"))
                .put("gift_id", giftId)).getString("message");
    }

    @Test
    public void sendingAGiftSpendsItsPriceOnTheStubAndInTheApp() throws Exception {
        GiftShopActivity shop = openShop();
        TextView coins = shop.findViewById(R.id.tv_gift_pop_coins);
        // Every new couple starts with 100 coins.
        assertEquals("100", coins.getText().toString());

        pick(shop, 3);   // 爱心, 20 coins: the chosen mark moves to it
        // The chosen mark is the imageView_continue inside the tapped cell, here child 3.
        View chosen = firstPage(shop).getChildAt(3).findViewById(R.id.imageView_continue);
        assertEquals(View.VISIBLE, chosen.getVisibility());
        shop.findViewById(R.id.tv_gift_pop_present).performClick();
        // 100 minus the gift's 20 gives 80, which must agree in three places: the shop's label,
        // the stub's balance and the cached userTili preference.
        StubBackend.waitFor(() -> "80".equals(coins.getText().toString()));
        assertEquals("80", stubCoins(me));
        assertEquals("80", new SharedPreferencesSettings(shop).getPreferenceValue("userTili", ""));

        // The partner got it, with its picture served by the stub.
        JSONArray got = StubBackend.post("/qinglv/gifts/getgiftLists", new JSONObject()
                .put("token", mate.getString("token")).put("page", 1).put("type", 2))
                .getJSONObject("data").getJSONArray("data");
        assertEquals("爱心", got.getJSONObject(0).getString("name"));
        // The gift picture is a URL on the stub itself, under its start address plus /gift-img/.
        assertTrue(got.getJSONObject(0).getString("img").startsWith(StubBackend.start() + "/gift-img/"));
    }

    @Test
    public void aGiftTheBalanceCannotPayIsRefusedInTheAppAndOnTheStub() throws Exception {
        GiftShopActivity shop = openShop();
        // Cleared so the toast read below comes from this tap.
        ShadowToast.reset();
        pick(shop, 7);   // 钻戒, 131 coins
        shop.findViewById(R.id.tv_gift_pop_present).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 131 is more than the 100 held, so the app refuses locally with the money_not_enough
        // toast and the stub balance stays 100.
        assertEquals(shop.getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals("100", stubCoins(me));

        // The stub makes the same check for a client that skips the app's.
        assertEquals("心动币不足，请先充值", send(me, "8"));
        assertEquals("100", stubCoins(me));
    }

    @Test
    public void thePartnerSeesTheGiftInGiftsReceived() throws Exception {
        // Sends straight to the stub, so only the receiving side goes through the app.
        assertEquals("赠送成功", send(me, "2"));
        NewMainActivity home = meTab(mate);
        home.findViewById(R.id.ll_gift).performClick();
        ReceiverGiftHistoryListActivity list = next(home, ReceiverGiftHistoryListActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Exactly one data row is expected, matched on the date view so a footer is not counted.
        StubBackend.waitFor(() -> rows(rv, R.id.tv_date).size() == 1);
        TextView date = rows(rv, R.id.tv_date).get(0).findViewById(R.id.tv_date);
        // The date label ends with the gift's name.
        assertTrue(date.getText().toString().endsWith("玫瑰"));
        assertEquals(View.GONE, list.findViewById(R.id.layout_nodate).getVisibility());
    }

    @Test
    public void eachSendShowsAsASpendingRowInCoinRecords() throws Exception {
        // Gift 2 is sent first and gift 3 second, so gift 3's record is the newest row.
        send(me, "2");
        send(me, "3");
        NewMainActivity home = meTab(me);
        home.findViewById(R.id.ll_buy_coin).performClick();
        RechargeNewActivity recharge = next(home, RechargeNewActivity.class);
        recharge.findViewById(R.id.btn_bill).performClick();
        CoinAccountListActivity records = next(recharge, CoinAccountListActivity.class);
        RecyclerView rv = records.findViewById(R.id.recycler_view);
        StubBackend.waitFor(() -> rows(rv, R.id.tv_money).size() == 2);
        // Records are listed newest first: gift 3 (巧克力) spent 10 and the older gift 2 spent 5.
        View newest = rows(rv, R.id.tv_money).get(0);
        assertEquals("-10", ((TextView) newest.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("赠送礼物：巧克力", ((TextView) newest.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals("-5", ((TextView) rows(rv, R.id.tv_money).get(1).findViewById(R.id.tv_money)).getText().toString());
    }

    /** A user's scroll from the top to the list's end; the next page is asked for a second later. */
    static void nextPage(RecyclerView rv) {
        AlbumTest.row(rv, 0);
        // A scroll far past any list's length reaches its end and triggers the next page.
        rv.scrollBy(0, 100000);
        // 1100 ms passes the one-second delay, so the next page request is sent before the caller
        // waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * On a list of 11 records, a next page that fails and then one that is refused each drop their
     * loading footer, and the next scroll asks for the same page again: its record shows.
     */
    static void failedPagesAreAskedForAgain(RecyclerView rv, String path, int rowViewId) throws Exception {
        StubBackend.waitFor(() -> rows(rv, rowViewId).size() > 0);
        // The first page holds 10 of the 11 records.
        assertEquals(10, rv.getAdapter().getItemCount());
        // With only a path, the stub makes the next request to it fail outright; the second arming
        // below adds status 500 so it is refused instead.
        StubBackend.post("/stub/fail", new JSONObject().put("path", path));
        nextPage(rv);
        // While loading, the footer is one more item, so a count back at 10 shows the footer was
        // dropped after the failure.
        StubBackend.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        ShadowToast.reset();
        StubBackend.post("/stub/fail", new JSONObject().put("path", path).put("status_code", 500));
        nextPage(rv);
        // A refused page shows the stub's message, "refused", as a toast.
        StubBackend.waitFor(() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rv.getAdapter().getItemCount());
        nextPage(rv);
        // With nothing armed, the third scroll asks for the same page again and gets record 11: 11
        // items, and position 10 is a real row, not a footer.
        StubBackend.waitFor(() -> rv.getAdapter().getItemCount() == 11 && !AlbumTest.footer(AlbumTest.row(rv, 10)));
        assertTrue(AlbumTest.row(rv, 10).findViewById(rowViewId) != null);
    }

    @Test
    public void failedNextPagesOfCoinRecordsAndGiftsReceivedAreAskedForAgain() throws Exception {
        // Eleven sends of gift 1 give me 11 spending records and the partner 11 received gifts,
        // one more than a page of 10.
        for (int i = 0; i < 11; i++) {
            send(me, "1");
        }
        // The coin records belong to the sender, while the gift list below is read as the partner.
        StubBackend.signIn(me);
        CoinAccountListActivity records = Robolectric.buildActivity(CoinAccountListActivity.class).setup().get();
        failedPagesAreAskedForAgain(records.findViewById(R.id.recycler_view), "/record/tili", R.id.tv_money);

        StubBackend.signIn(mate);
        ReceiverGiftHistoryListActivity gifts = Robolectric.buildActivity(ReceiverGiftHistoryListActivity.class).setup().get();
        failedPagesAreAskedForAgain(gifts.findViewById(R.id.recycler_view), "/qinglv/gifts/getgiftLists", R.id.tv_date);
    }

    @Test
    public void aUserWithoutRecordsSeesTheEmptyView() throws Exception {
        // A user made from a new phone number has no gifts, so the list loads empty.
        NewMainActivity home = meTab(StubBackend.login(StubBackend.newPhone()));
        home.findViewById(R.id.ll_gift).performClick();
        ReceiverGiftHistoryListActivity list = next(home, ReceiverGiftHistoryListActivity.class);
        View empty = list.findViewById(R.id.layout_nodate);
        StubBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // When empty, the list's refresh layout is hidden and the empty view shown in its place.
        assertEquals(View.GONE, list.findViewById(R.id.refresh_layout).getVisibility());
    }
}
