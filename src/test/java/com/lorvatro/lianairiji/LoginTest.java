/*
 * Drives the login, registration and password screens through Robolectric against StubBackend,
 * which setUp starts before each test, and checks three things: the toasts, the keys the screens
 * write to shared preferences, and what the backend reports afterwards. A click on one activity
 * records a start intent, and open turns that intent into a created, resumed activity, so each
 * test walks screen to screen the way a user would. getCode fills the phone field, requests a
 * code, waits for the success toast and then types the code read from the backend's inbox. Steps
 * that depend on a backend reply are followed by StubBackend.waitFor or waitToast before any
 * assertion. Purely local validation toasts are asserted straight after the click.
 */
package com.lorvatro.lianairiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvatro.lianairiji.activity.LoginActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.PasswordChangeActivity;
import com.lorvatro.lianairiji.activity.PasswordForgotFirstActivity;
import com.lorvatro.lianairiji.activity.RegisterActivity;
import com.lorvatro.lianairiji.activity.SettingActivity;
import com.lorvatro.lianairiji.activity.SmsLoginActivity;
import com.lorvatro.lianairiji.fragment.MeDouDianFragment;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.umeng.umverify.UMVerifyHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, registration and passwords against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Opened under SharedPreferencesSettings.PREFERENCE_NAME, so the tests read the same file in
     * which the screens store token, userPhone, gender and the other keys asserted below.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPreferencesSettings.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Clearing the phone property here as well as inside the one-key test means a failure
        // part-way through cannot leave a SIM number set for a later test's one-key login.
        System.clearProperty(UMVerifyHelper.PHONE_PROPERTY);
    }

    /** The activity `from` started last, created and shown. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the recorded intent, so calling open twice after two
        // clicks takes two different intents. If nothing was started it returns null and the next
        // line fails with a NullPointerException instead of an assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the views exist when the caller looks them up.
        // Passing the intent hands over whatever extras the previous screen put on it.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void waitToast(String text) throws Exception {
        // Only the latest toast is compared. If the same text is already the latest toast from an
        // earlier step, the wait ends at once.
        StubBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String smsCode(String phone) throws Exception {
        // The code is taken from the data field of the inbox reply for this phone. It is only
        // there after a send has succeeded, which is why getCode waits for the success toast
        // first.
        return StubBackend.get("/sms/inbox?phone=" + phone).getString("data");
    }

    /** Requests a code on a screen with et_phone and btn_getsms, and types the code that came. */
    static void getCode(Activity a, String phone) throws Exception {
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.btn_getsms).performClick();
        waitToast(a.getString(R.string.sms_ok));
        type(a, R.id.et_sms, smsCode(phone));
    }

    private static int passwordLogin(String phone, String password) throws Exception {
        // Logs in through the API without any screen and returns the reply's code field. The tests
        // treat 200 as accepted and 400 as rejected.
        return StubBackend.post("/user/userPhoneLogin",
                new JSONObject().put("userPhone", phone).put("passWord", password)).getInt("code");
    }

    @Test
    public void oneKeyLoginFromTheMeTabAndItsFallbackWithoutSim() throws Exception {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.rb_tab2).performClick();
        // Idling the main looper lets the tab switch commit its fragment transaction before the
        // fragment list is searched. findFirst().get() throws if no MeDouDianFragment is attached.
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeDouDianFragment).findFirst().get()
                .getView().findViewById(R.id.circleImageView_my_img).performClick();
        LoginMainActivity login = open(home, LoginMainActivity.class);

        String phone = StubBackend.newPhone();
        // The property gives one-key login a phone number as if a SIM were present. A fresh number
        // is why is_new_user is expected to be "1" below.
        System.setProperty(UMVerifyHelper.PHONE_PROPERTY, phone);
        login.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
        // The login screen finishes only after the reply has been handled, so isFinishing marks
        // the end of the asynchronous login.
        StubBackend.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, prefs.getString("userPhone", ""));
        assertEquals("1", prefs.getString("is_new_user", ""));
        // Sends the stored token back to the backend to prove it is accepted and belongs to this
        // phone, not merely that some token was saved.
        JSONObject info = StubBackend.info(new JSONObject().put("token", prefs.getString("token", "")));
        assertEquals(phone, info.getString("user_phone"));

        // No SIM: the stand-in reports failure and the screen hands over to SMS login.
        System.clearProperty(UMVerifyHelper.PHONE_PROPERTY);
        // A new LoginMainActivity is built because the first one has already finished.
        LoginMainActivity again = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        again.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
        StubBackend.waitFor(again::isFinishing);
        assertEquals("一键登录失败切换到其他登录方式", ShadowToast.getTextOfLatestToast());
        open(again, SmsLoginActivity.class);
    }

    @Test
    public void smsLoginCountsDownAndRejectsAWrongCode() throws Exception {
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        main.findViewById(R.id.btn_sms).performClick();
        SmsLoginActivity sms = open(main, SmsLoginActivity.class);
        TextView getSms = sms.findViewById(R.id.btn_getsms);

        getSms.performClick();
        // With no phone typed, the get-code button answers at once with the phone-limit toast, so
        // no wait is needed.
        assertEquals(sms.getString(R.string.please_input_phone_limit_pwd), ShadowToast.getTextOfLatestToast());

        String phone = StubBackend.newPhone();
        getCode(sms, phone);
        // After a successful send, the button shows a 120-second countdown and stays disabled
        // until it ends.
        assertEquals("120秒后重新获取", getSms.getText().toString());
        assertFalse(getSms.isEnabled());
        String code = smsCode(phone);

        ((CheckBox) sms.findViewById(R.id.checkBox_check)).setChecked(true);
        // Chooses a code that is guaranteed to differ from the real one: "111111" if the real code
        // is "000000", otherwise "000000".
        type(sms, R.id.et_sms, code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_register).performClick();
        waitToast("验证码错误");
        assertFalse(sms.isFinishing());
        // No token is written on a rejected code, and the screen stays open for another try.
        assertEquals("", prefs.getString("token", ""));

        type(sms, R.id.et_sms, code);
        sms.findViewById(R.id.btn_register).performClick();
        StubBackend.waitFor(sms::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals("", prefs.getString("token", ""));
        assertEquals(phone, prefs.getString("userPhone", ""));
        // These are defaults stored on login. locationStatus is read with a default of true, so
        // assertFalse shows the key was actually written as false.
        assertEquals("100", prefs.getString("userTili", ""));
        assertEquals("0", prefs.getString("vipState", ""));
        assertFalse(prefs.getBoolean("locationStatus", true));
    }

    @Test
    public void registerWithItsOwnCodeThenLogInWithThePassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        String phone = StubBackend.newPhone();
        getCode(register, phone);
        ((CheckBox) register.findViewById(R.id.checkBox_check)).setChecked(true);
        // Picking rb_nv at registration is what later appears as gender "2" after the password
        // login.
        register.findViewById(R.id.rb_nv).performClick();
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_password_comfirm, "secret2");
        register.findViewById(R.id.btn_register).performClick();
        // The mismatched confirmation is caught locally, before any request is made, so the toast
        // is checked immediately.
        assertEquals(register.getString(R.string.double_password_limit), ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_password_comfirm, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        StubBackend.waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.checkBox_check)).setChecked(true);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        waitToast("手机号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        StubBackend.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals("", prefs.getString("token", ""));
        // The stored name is the phone masked in the middle: the first 3 characters, four stars,
        // then everything from index 7. For example, 13812345678 becomes 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), prefs.getString("userName", ""));
        assertEquals("2", prefs.getString("gender", ""));
    }

    @Test
    public void anSmsUserSetsAPasswordWithoutLoginAndChangesItLoggedIn() throws Exception {
        String phone = StubBackend.newPhone();
        JSONObject user = StubBackend.login(phone);
        // A user created through SMS login has no password yet, so a password login with an empty
        // password is rejected with 400.
        assertEquals(400, passwordLogin(phone, ""));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
        // Both tv_forgot_password and ll_set_password start PasswordForgotFirstActivity. The first
        // screen is built only to check its class, and the second one is used.
        open(login, PasswordForgotFirstActivity.class);
        login.findViewById(R.id.ll_set_password).performClick();
        PasswordForgotFirstActivity reset = open(login, PasswordForgotFirstActivity.class);
        getCode(reset, phone);
        type(reset, R.id.et_password, "first1");
        type(reset, R.id.et_password_comfirm, "first1");
        reset.findViewById(R.id.btn_next).performClick();
        StubBackend.waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.user_change_password_success), ShadowToast.getTextOfLatestToast());
        // The reset is checked through the API: the new password is accepted, so the reset worked
        // while signed out.
        assertEquals(200, passwordLogin(phone, "first1"));

        // Signs the app in as the same user, so the settings screen runs in a logged-in state.
        StubBackend.signIn(StubBackend.info(user));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_change_password).performClick();
        PasswordChangeActivity change = open(settings, PasswordChangeActivity.class);
        type(change, R.id.et_password, "second2");
        type(change, R.id.et_password_new, "second");
        change.findViewById(R.id.btn_password_forget).performClick();
        // A mismatched new password is refused locally with the same double-password toast used at
        // registration.
        assertEquals(change.getString(R.string.double_password_limit), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_password_new, "second2");
        change.findViewById(R.id.btn_password_forget).performClick();
        StubBackend.waitFor(change::isFinishing);
        assertEquals("设置密码/修改密码成功", ShadowToast.getTextOfLatestToast());
        // After the change, the reset password is rejected and only the new one is accepted.
        assertEquals(400, passwordLogin(phone, "first1"));
        assertEquals(200, passwordLogin(phone, "second2"));
    }
}
