package com.lorvatro.lianairiji;

import static com.lorvatro.lianairiji.StubBackend.tap;
import static com.lorvatro.lianairiji.LoginTest.open;
import static com.lorvatro.lianairiji.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvatro.lianairiji.activity.FeedbackActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.ReviseInfoActivity;
import com.lorvatro.lianairiji.activity.SettingActivity;
import com.lorvatro.lianairiji.fragment.MeDouDianFragment;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.alioss.AliOSSUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings, profile edit and the Me tab against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SharedPreferences prefs;
    private NewMainActivity home;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPreferencesSettings.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** The Me tab of a new main screen. */
    private MeDouDianFragment meTab() {
        home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.rb_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MeDouDianFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeDouDianFragment).findFirst().get();
    }

    private static String text(MeDouDianFragment me, int id) {
        return ((TextView) me.getView().findViewById(id)).getText().toString();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settingsShowTheAgreementsAndSendFeedback() throws Exception {
        StubBackend.signIn(StubBackend.login(StubBackend.newPhone()));
        meTab().getView().findViewById(R.id.ll_setting).performClick();
        SettingActivity settings = open(home, SettingActivity.class);

        settings.findViewById(R.id.tv_agreement).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(ZZApplication.YhXieYi, page.getStringExtra("url"));
        assertTrue(read(ZZApplication.YhXieYi).contains("用户协议"));
        settings.findViewById(R.id.tv_private).performClick();
        page = shadowOf(settings).getNextStartedActivity();
        assertEquals(ZZApplication.YsXieYi, page.getStringExtra("url"));
        assertTrue(read(ZZApplication.YsXieYi).contains("隐私政策"));

        tap(settings.findViewById(R.id.tv_feedback));
        FeedbackActivity feedback = open(settings, FeedbackActivity.class);
        tap(feedback.findViewById(R.id.tv_submit));
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.ed_feed, "希望能导出日记");
        tap(feedback.findViewById(R.id.tv_submit));
        StubBackend.waitFor(feedback::isFinishing);
        assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheAccountClearsTheProfileAndReturnsToLogin() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_delete_account).performClick();
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());

        JSONObject[] couple = StubBackend.couple();
        StubBackend.signIn(couple[0]);
        settings.findViewById(R.id.tv_delete_account).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubBackend.waitFor(settings::isFinishing);
        assertEquals("您的账号已注销成功", ShadowToast.getTextOfLatestToast());
        open(settings, LoginMainActivity.class);
        assertEquals("", prefs.getString("token", ""));
        assertEquals("", prefs.getString("matchUserId", ""));
        JSONObject gone = StubBackend.post("/qinglv/my/info", new JSONObject().put("token", couple[0].getString("token")));
        assertEquals(401, gone.getInt("status_code"));
        assertFalse(StubBackend.info(couple[1]).getJSONObject("matchUser").has("id"));
    }

    @Test
    public void editingTheProfileSavesNicknameGenderAndBirthday() throws Exception {
        JSONObject user = StubBackend.login(StubBackend.newPhone());
        StubBackend.signIn(user);
        MeDouDianFragment me = meTab();
        String initial = home.getString(R.string.app_name) + user.getString("id");
        StubBackend.waitFor(() -> initial.equals(text(me, R.id.textView_my_name)));
        me.getView().findViewById(R.id.textView_my_name).performClick();
        ReviseInfoActivity edit = open(home, ReviseInfoActivity.class);

        type(edit, R.id.nickname, " ");
        edit.findViewById(R.id.btn_edit_save).performClick();
        assertEquals(edit.getString(R.string.must_nickname), ShadowToast.getTextOfLatestToast());

        type(edit, R.id.nickname, "小红");
        edit.findViewById(R.id.genderlayout).performClick();
        androidx.appcompat.app.AlertDialog genders = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        genders.getListView().performItemClick(null, 1, 1);
        edit.findViewById(R.id.birthdaylayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1996, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("19960520", ((TextView) edit.findViewById(R.id.tv_edit_birthday)).getText().toString());
        edit.findViewById(R.id.btn_edit_save).performClick();
        StubBackend.waitFor(edit::isFinishing);

        JSONObject info = StubBackend.info(user);
        assertEquals("小红", info.getString("user_name"));
        assertEquals("2", info.getString("gender"));
        assertEquals("19960520", info.getString("birth_day"));
        me.onResume();
        StubBackend.waitFor(() -> "小红".equals(text(me, R.id.textView_my_name)));
        assertEquals("19960520", prefs.getString("birthDay", ""));
    }

    @Test
    public void meTabShowsTheLoginAndLogsOut() throws Exception {
        MeDouDianFragment out = meTab();
        assertEquals(home.getString(R.string.un_login), text(out, R.id.textView_my_name));
        assertEquals(View.GONE, out.getView().findViewById(R.id.rl_logout).getVisibility());

        JSONObject user = StubBackend.login(StubBackend.newPhone());
        StubBackend.signIn(user);
        MeDouDianFragment me = meTab();
        StubBackend.waitFor(() -> user.getString("user_phone").equals(text(me, R.id.textView_phone)));
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.rl_logout).getVisibility());

        me.getView().findViewById(R.id.rl_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubBackend.waitFor(() -> prefs.getString("token", "").isEmpty());
        assertEquals(home.getString(R.string.un_login), text(me, R.id.textView_my_name));
        assertEquals(View.GONE, me.getView().findViewById(R.id.rl_logout).getVisibility());
        JSONObject stale = StubBackend.post("/qinglv/my/info", new JSONObject().put("token", user.getString("token")));
        assertEquals(401, stale.getInt("status_code"));
    }

    @Test
    public void anAvatarPickedThroughMatisseIsUploadedToOssAndSaved() throws Exception {
        JSONObject oss = StubBackend.post("/switch", new JSONObject()).getJSONObject("data").getJSONObject("ossData");
        AliOSSUtil.ak = oss.getString("AccessKey_ID");
        AliOSSUtil.sk = oss.getString("AccessKey_Secret");
        AliOSSUtil.endpoint = oss.getString("OSS_FILE_endpoint");
        AliOSSUtil.bucketName = oss.getString("OSS_FILE_bucket");
        AliOSSUtil.bucketFilePath = oss.getString("OSS_FILE_base_dir");
        JSONObject user = StubBackend.login(StubBackend.newPhone());
        StubBackend.signIn(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReviseInfoActivity edit = Robolectric.buildActivity(ReviseInfoActivity.class).setup().get();
        edit.findViewById(R.id.headerLayout).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File png = new File(edit.getCacheDir(), "face.png");
        Bitmap face = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        StubBackend.waitFor(() -> "图片上传成功，点击‘确认保存’后生效".equals(ShadowToast.getTextOfLatestToast()));
        edit.findViewById(R.id.btn_edit_save).performClick();
        StubBackend.waitFor(edit::isFinishing);

        String url = StubBackend.info(user).getString("user_url");
        assertTrue(url.startsWith(oss.getString("OSS_FILE_BASE_IRL") + "upload/lianairiji_" + user.getString("id") + "_"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }

        // A picture whose file name has no extension is uploaded under a name without one.
        File plain = new File(edit.getCacheDir(), "face");
        face.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(plain)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowToast.reset();
        ReviseInfoActivity again = Robolectric.buildActivity(ReviseInfoActivity.class).setup().get();
        tap(again.findViewById(R.id.headerLayout));
        pick = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plain)));
        StubBackend.waitFor(() -> "图片上传成功，点击‘确认保存’后生效".equals(ShadowToast.getTextOfLatestToast()));
        again.findViewById(R.id.btn_edit_save).performClick();
        StubBackend.waitFor(again::isFinishing);
        url = StubBackend.info(user).getString("user_url");
        assertTrue(url.substring(url.lastIndexOf('/')).matches("/lianairiji_" + user.getString("id") + "_\\d+"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(plain.toPath()), in.readAllBytes());
        }
    }
}
