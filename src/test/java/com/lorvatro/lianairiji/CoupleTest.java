/*
 * Drives the couple features end to end against `StubBackend` under Robolectric: opening features
 * from the home and me tabs, pairing by code, unpairing, the partner's login history and location
 * sharing. Each test builds its users through the backend, signs one in, clicks views on
 * `NewMainActivity` through `clickOnTab`, and builds the started activity from the recorded
 * intent. Results are checked in the shared preferences in `prefs`, in toasts and in the backend's
 * own records. `setUp` must run first because it starts the backend and turns
 * `ZZApplication.isShowAd` off.
 */
package com.lorvatro.lianairiji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.activity.LocalDistanceActivity;
import com.lorvatro.lianairiji.activity.LocationSettingActivity;
import com.lorvatro.lianairiji.activity.LoginHistoryActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.PeiDuiActivity;
import com.lorvatro.lianairiji.activity.UnbindActivity;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.service.LocationService;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Pairing, the couple home page, unpairing, the partner's login history and location sharing. */
@RunWith(RobolectricTestRunner.class)
public class CoupleTest {
    /**
     * The app's own preference file, where tests read `matchUserId` and `locationStatus` as the
     * screens write them.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPreferencesSettings.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A static flag, so each test starts from false. The VIP test sets it to true to show that
        // login history is then routed to `VipPayActivity`.
        ZZApplication.isShowAd = false;
    }

    /** Opens the main screen on the given tab (0 home, 1 me), clicks the view and returns what it started. */
    private static Intent clickOnTab(int tab, int viewId) {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The me tab's fragment only gets a view after `rb_tab2` is clicked and the looper idles.
        // The home tab needs no click.
        if (tab == 1) {
            main.findViewById(R.id.rb_tab2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Picks the fragment by its index in the manager's list, which relies on the home fragment
        // being added before the me fragment.
        main.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(viewId).performClick();
        // Null if the click started nothing, in which case `target` throws `NullPointerException`.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static JSONObject tokenOf(JSONObject user) throws Exception {
        return new JSONObject().put("token", user.getString("token"));
    }

    @Test
    public void homeTilesAndAvatarsAskForLoginThenPairingThenOpen() throws Exception {
        // The same tile leads to three screens as the user changes. Signed out it goes to login,
        // signed in but unpaired it goes to pairing, and paired it goes to the distance screen.
        assertEquals(LoginMainActivity.class.getName(), target(clickOnTab(0, R.id.rl_dingwei)));

        StubBackend.signIn(StubBackend.login(StubBackend.newPhone()));
        assertEquals(PeiDuiActivity.class.getName(), target(clickOnTab(0, R.id.rl_dingwei)));
        assertEquals(PeiDuiActivity.class.getName(), target(clickOnTab(0, R.id.iv_boy)));

        StubBackend.signIn(StubBackend.couple()[0]);
        assertEquals(LocalDistanceActivity.class.getName(), target(clickOnTab(0, R.id.rl_dingwei)));
        assertEquals(UnbindActivity.class.getName(), target(clickOnTab(0, R.id.iv_gril)));
    }

    @Test
    public void pairingScreenRefusesEmptyAndWrongCodesThenPairs() throws Exception {
        JSONObject me = StubBackend.login(StubBackend.newPhone());
        JSONObject mate = StubBackend.login(StubBackend.newPhone());
        StubBackend.signIn(me);
        Intent intent = clickOnTab(1, R.id.ll_peidui);
        assertEquals(PeiDuiActivity.class.getName(), target(intent));
        PeiDuiActivity peidui = Robolectric.buildActivity(PeiDuiActivity.class, intent).setup().get();
        assertEquals(me.getString("code"), ((TextView) peidui.findViewById(R.id.tv_my_code)).getText().toString());
        EditText code = peidui.findViewById(R.id.et_code);

        // The empty-code toast is checked right after the click without waiting, so that refusal
        // happens synchronously, before any request.
        peidui.findViewById(R.id.btn_peidui).performClick();
        assertEquals(peidui.getString(R.string.couple_code_empty), ShadowToast.getTextOfLatestToast());
        // A code no user holds; the backend's message comes back as the toast and the screen stays
        // open.
        code.setText("000000");
        peidui.findViewById(R.id.btn_peidui).performClick();
        StubBackend.waitFor(() -> "配对码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(peidui.isFinishing());

        // The spaces around the partner's code show that the entered code is trimmed before it is
        // sent.
        code.setText(" " + mate.getString("code") + " ");
        peidui.findViewById(R.id.btn_peidui).performClick();
        StubBackend.waitFor(peidui::isFinishing);
        // Pairing is recorded locally and on both users in the backend, each pointing at the
        // other.
        assertEquals(mate.getString("id"), prefs.getString("matchUserId", ""));
        assertEquals(mate.getString("id"), StubBackend.info(me).getJSONObject("matchUser").getString("id"));
        assertEquals(me.getString("id"), StubBackend.info(mate).getJSONObject("matchUser").getString("id"));
    }

    @Test
    public void unbindShowsTheTipsAndUnpairsBoth() throws Exception {
        JSONObject[] couple = StubBackend.couple();
        StubBackend.signIn(couple[0]);
        Intent intent = clickOnTab(1, R.id.ll_peidui);
        assertEquals(UnbindActivity.class.getName(), target(intent));
        UnbindActivity unbind = Robolectric.buildActivity(UnbindActivity.class, intent).setup().get();
        RecyclerView tips = unbind.findViewById(R.id.recycler_view);
        // The five tips on the unbind screen.
        StubBackend.waitFor(() -> tips.getAdapter().getItemCount() == 5);

        unbind.findViewById(R.id.btn_unbind).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's positive button is what sends the unpair request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.waitFor(unbind::isFinishing);
        assertEquals("已解除配对", ShadowToast.getTextOfLatestToast());
        // After unpairing, the partner's `matchUser` is an empty object.
        assertEquals(0, StubBackend.info(couple[1]).getJSONObject("matchUser").length());

        // The next refresh of the profile forgets the partner, so pairing is offered again.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        // The default "x" makes the check pass only if the key was written as empty, not merely
        // absent.
        StubBackend.waitFor(() -> prefs.getString("matchUserId", "x").isEmpty());
    }

    @Test
    public void partnerLoginHistoryIsBehindTheVipGate() throws Exception {
        JSONObject[] couple = StubBackend.couple();
        // Signing in with the partner's token gives the partner a login record to show.
        StubBackend.post("/account/autoLogin", tokenOf(couple[1]));
        StubBackend.signIn(couple[0]);
        ZZApplication.isShowAd = true;
        assertEquals(VipPayActivity.class.getName(), target(clickOnTab(1, R.id.ll_login_history)));

        ZZApplication.isShowAd = false;
        Intent intent = clickOnTab(1, R.id.ll_login_history);
        assertEquals(LoginHistoryActivity.class.getName(), target(intent));
        LoginHistoryActivity history = Robolectric.buildActivity(LoginHistoryActivity.class, intent).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // The partner's sign-up login and app open, not the user's own login.
        StubBackend.waitFor(() -> {
            // The RecyclerView creates no child views until it is measured and laid out. Rows are
            // counted by whether they contain `tv_time`, so a footer or other rows without one are
            // left out.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            int rows = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                rows += list.getChildAt(i).findViewById(R.id.tv_time) == null ? 0 : 1;
            }
            return rows == 2;
        });
        TextView first = list.getChildAt(0).findViewById(R.id.tv_time);
        assertTrue(first.getText().toString().endsWith("有手动登录或打开APP记录"));
    }

    @Test
    public void partnerLoginHistoryPagesOnAfterAPullDuringTheLoadAndAFailure() throws Exception {
        JSONObject[] couple = StubBackend.couple();
        // Ten extra logins on top of the sign-up make more records than the 10 the first load
        // shows, so a further page exists.
        for (int i = 0; i < 10; i++) {
            StubBackend.post("/account/autoLogin", tokenOf(couple[1]));
        }
        StubBackend.signIn(couple[0]);
        LoginHistoryActivity history = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 10);

        // A pull to refresh in the second before the next page is asked for, that second passing
        // before page 1 comes: page 1 shows once.
        list.scrollBy(0, 100000);
        // The huge scroll reaches the list's end, so a next-page load is due when the refresh
        // comes in. If the list afterwards still holds 10 rows and no footer, the first page was
        // not appended twice.
        history.onRefresh();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 10 && history.findViewById(R.id.progress_footer) == null);

        // The shared helper checks that a failing page of this path is asked for again, using
        // `tv_time` to recognise rows.
        GiftTest.failedPagesAreAskedForAgain(list, "/qinglv/ta/loginInfo", R.id.tv_time);
    }

    @Test
    public void locationSharingSwitchFollowsTheServer() throws Exception {
        JSONObject me = StubBackend.couple()[0];
        StubBackend.signIn(me);
        Intent intent = clickOnTab(1, R.id.ll_location_setting);
        assertEquals(LocationSettingActivity.class.getName(), target(intent));
        LocationSettingActivity setting = Robolectric.buildActivity(LocationSettingActivity.class, intent).setup().get();

        setting.findViewById(R.id.iv_agreement).performClick();
        // The first click turns sharing on; the backend then stores `position_status` as "1".
        StubBackend.waitFor(() -> prefs.getBoolean("locationStatus", false));
        assertEquals("1", StubBackend.info(me).getString("position_status"));

        // With the backend down the switch stays on.
        StubBackend.post("/stub/fail", new JSONObject().put("path", "/qinglv/position/changeStatus"));
        setting.findViewById(R.id.iv_agreement).performClick();
        // The loading dialog closing marks the end of the failed request; only after that is the
        // switch's state checked.
        StubBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getBoolean("locationStatus", false));

        setting.findViewById(R.id.iv_agreement).performClick();
        StubBackend.waitFor(() -> !prefs.getBoolean("locationStatus", true));
        assertEquals("0", StubBackend.info(me).getString("position_status"));
    }

    /** Grants what the screen asked for last and hands it the answer, as the system does; what was asked. */
    private static String[] grantAsked(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Robolectric's application shadow grants the permissions, so later permission checks in
        // the app pass too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED
        return asked.requestedPermissions;
    }

    @Test
    public void serviceSharesMyPositionAndTheScreenShowsTheDistanceToTa() throws Exception {
        JSONObject[] couple = StubBackend.couple();
        // Both users turn sharing on in the backend, so each may see the other's position.
        for (JSONObject user : couple) {
            StubBackend.post("/qinglv/position/changeStatus", tokenOf(user).put("status", true));
        }
        // The partner is 0.01° of latitude north at the same longitude. At about 111.2 km per
        // degree that is 1.11 km, the distance the screen is expected to show.
        StubBackend.post("/qinglv/position/save", tokenOf(couple[1]).put("address", "人民广场")
                .put("latitude", 31.2404).put("longitude", 121.4737).put("soc", 80));
        StubBackend.signIn(couple[0]);
        // `commit` writes synchronously, so the flag is in place before the main screen is built.
        prefs.edit().putBoolean("locationStatus", true).commit();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        // The app reads this as the last known GPS fix and sends it as the user's own position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Without the location permissions the main screen starts no service.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        // No location permission has been granted yet at this point.
        assertNull(shadowOf(main.get()).getNextStartedService());

        // The distance screen asks for fine and coarse location, then for background location on its own.
        main.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rl_dingwei).performClick();
        LocalDistanceActivity distance = Robolectric.buildActivity(LocalDistanceActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The first request, for fine and coarse location, is granted. The second call grants and
        // returns the request that followed it, which must hold background location alone.
        grantAsked(distance);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, grantAsked(distance));
        ListView positions = distance.findViewById(R.id.lv_positions);
        TextView away = distance.findViewById(R.id.tv_distance);
        StubBackend.waitFor(() -> positions.getAdapter().getCount() == 1
                && distance.getString(R.string.couple_distance_format, "1.11公里").equals(away.getText().toString()));
        assertEquals("人民广场", ((TextView) distance.findViewById(R.id.tv_ta_address)).getText().toString());

        // Resuming the main screen after the permissions were granted is what makes it start the
        // location service.
        main.pause().resume(); // back on the main screen
        Intent service = shadowOf(main.get()).getNextStartedService();
        assertEquals(LocationService.class.getName(), target(service));
        // Creates the service and delivers a start with flags 0 and start id 1, as the system
        // does.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the last reply for the assertion after the
        // wait.
        JSONObject[] seen = new JSONObject[1];
        StubBackend.waitFor(() -> (seen[0] = StubBackend.post("/qinglv/position/lastPosition", tokenOf(couple[1]))
                .getJSONObject("data")).has("latitude"));
        // The partner now sees the user's latitude, 31.2304, sent by the service.
        assertEquals(31.2304, seen[0].getDouble("latitude"), 1e-9);
    }
}
