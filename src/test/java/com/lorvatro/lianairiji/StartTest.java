package com.lorvatro.lianairiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.ProgressWebActivity;
import com.lorvatro.lianairiji.activity.SplashActivity;
import com.lorvatro.lianairiji.fragment.MainHomeFragment;
import com.lorvatro.lianairiji.fragment.MeDouDianFragment;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.alioss.AliOSSUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPreferencesSettings.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return splash;
    }

    private static Intent waitForStart(SplashActivity splash) throws Exception {
        Intent[] next = new Intent[1];
        StubBackend.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstStartAgreesAndLandsOnHomeTab() throws Exception {
        SplashActivity splash = startSplash();
        assertFalse(prefs.getString("uuid", "").isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.privacy_protocol_content2).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(ZZApplication.YsXieYi, privacy.getStringExtra("url"));
        ProgressWebActivity web = Robolectric.buildActivity(ProgressWebActivity.class, privacy).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(ZZApplication.YsXieYi, shadowOf(webView).getLastLoadedUrl());

        dialog.findViewById(R.id.yes).performClick();
        Intent main = waitForStart(splash);
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(prefs.getBoolean("IS_AGREE_PRIVACY_PROTOCOL", false));
        assertTrue(ZZApplication.isShowAd);
        assertEquals(StubBackend.start(), AliOSSUtil.endpoint);
        assertTrue(splash.isFinishing());

        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof MainHomeFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void decliningClosesTheApp() {
        SplashActivity splash = startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(prefs.getBoolean("IS_AGREE_PRIVACY_PROTOCOL", false));
    }

    @Test
    public void laterStartSkipsTheDialogAndRefreshesTheStoredLogin() throws Exception {
        JSONObject user = StubBackend.login(StubBackend.newPhone());
        prefs.edit().putBoolean("IS_AGREE_PRIVACY_PROTOCOL", true)
                .putString("token", user.getString("token"))
                .putString("userPhone", user.getString("user_phone")).commit();
        SplashActivity splash = startSplash();
        assertNull(ShadowDialog.getLatestDialog());
        Intent main = waitForStart(splash);

        Robolectric.buildActivity(NewMainActivity.class, main).setup();
        StubBackend.waitFor(() -> user.getString("id").equals(prefs.getString("userCode", "")));
        assertEquals(user.getString("code"), prefs.getString("peiduiCode", ""));
        assertEquals("0", prefs.getString("vipState", ""));
    }

    @Test
    public void mainTabsSwitchAndBackTwiceLeaves() {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity home = controller.get();
        home.findViewById(R.id.rb_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeDouDianFragment) {
                me = f;
            } else {
                assertTrue(f.isHidden());
            }
        }
        assertNotNull(me);
        assertTrue(me.isVisible());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void startWithTheBackendDownShowsTheHintAndStays() throws Exception {
        prefs.edit().putBoolean("IS_AGREE_PRIVACY_PROTOCOL", true).commit();
        StubBackend.post("/stub/fail", new JSONObject().put("path", "/switch"));
        SplashActivity splash = startSplash();
        StubBackend.waitFor(() -> splash.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
