/*
 * Tests the image-to-text screen reached from the tools page. setUp starts StubBackend, grants
 * storage, camera and audio permissions, and turns ads off. home() hosts HomeNewFragment in a
 * plain FragmentActivity, and open taps a tile and builds the screen that tile started. pick
 * answers the screen's ACTION_PICK request with a PNG drawn by printedWords, and waitFor advances
 * the main looper until the recognised text appears. The result is then checked in the text view,
 * in the user's history database and on the clipboard. The second test covers the gates before
 * recognition: login, an empty copy and the VIP dialog shown while isShowAd is true.
 */
package com.lorvatro.lianairiji;

import static com.lorvatro.lianairiji.StubBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.activity.image.ImageOcrActivity;
import com.lorvatro.lianairiji.fragment.HomeNewFragment;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.local.DBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // isShowAd is static and shared between tests, so it is reset here after the VIP-gate test
        // sets it to true.
        ZZApplication.isShowAd = false;
    }

    /** A new user signed in. */
    static JSONObject signIn() throws Exception {
        JSONObject me = StubBackend.login(StubBackend.newPhone());
        StubBackend.signIn(me);
        return me;
    }

    /** The text tools page, hosted as the Me tab hosts it. */
    static HomeNewFragment home() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeNewFragment home = HomeNewFragment.newInstance("");
        // commitNow attaches the fragment synchronously, so getView() is usable right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // The generated activity_main_d_new (owned by the tools page's developer) holds the banner in a
        // LinearLayout, where HomeNewFragment's RelativeLayout sizes can't be laid out.
        for (int id : new int[]{R.id.banner, R.id.fl_bg}) {
            View view = home.getView().findViewById(id);
            // Only views whose parent is a LinearLayout but whose params are of another type are
            // rewrapped. The copy keeps width and height.
            if (view.getParent() instanceof LinearLayout && !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                view.setLayoutParams(new LinearLayout.LayoutParams(view.getLayoutParams()));
            }
        }
        return home;
    }

    /** Taps a tile of the tools page and starts the screen it opens. */
    static <T extends Activity> T open(HomeNewFragment home, int tile, Class<T> screen) throws Exception {
        tap(home.getView().findViewById(tile));
        Intent next = nextScreen(home.getActivity());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The next screen of this app started (pickers skipped). */
    static Intent nextScreen(Activity activity) {
        Intent next;
        // Intents without a component, such as pickers and choosers, are consumed and skipped. The
        // loop stops at the first intent naming a class, or at null.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
            // a picker
        }
        return next;
    }

    /** Answers the picker the screen opened with a file. */
    static void pick(Activity activity, File file) {
        // Uri.fromFile gives a file: URI, delivered as the picker's result data with RESULT_OK.
        shadowOf(activity).receiveResult(picker(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The picker the screen opened last, or null (the record of started screens is shared by all). */
    static Intent picker(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Each call consumes one for-result intent. Non-pick intents are thrown away while
        // searching.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_PICK.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    static void waitFor(long seconds, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Each round that finds the condition unmet advances the looper by 100 ms and sleeps 50 ms
        // of real time. The deadline is measured in real time, so a 10-second wait runs at most
        // about 10 s however many looper seconds pass.
        for (long end = System.currentTimeMillis() + seconds * 1000; !done.call(); Thread.sleep(50)) {
            // the screens' own delays (a poll every 2 s) pass on the main looper's clock
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
        }
    }

    static List<String> history(JSONObject me) throws Exception {
        List<String> texts = new ArrayList<>();
        // History is stored per phone, so the signed-in user's user_phone selects only their
        // entries.
        for (HistoryEntity entity : new DBHelper(RuntimeEnvironment.getApplication()).getHistory(me.getString("user_phone"))) {
            texts.add(entity.getWenanContent());
        }
        return texts;
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Assumes something has been copied. With no primary clip, getPrimaryClip() returns null
        // and this throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Clicks the item of the latest ActionSheetDialog that reads label. */
    private static void chooseSheetItem(String label) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so the
        // count of 1 also rules out labels that overlap.
        sheet.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /** A PNG of black printed words on white, as a photo of a printed page would be. */
    private static File printedWords(String words) throws Exception {
        // A 900×220 white canvas with bold 80-point sans-serif text drawn at x 40, baseline 140,
        // with antialiasing, so the words are large and clear to recognise.
        BufferedImage image = new BufferedImage(900, 220, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 220);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 80));
        g.drawString(words, 40, 140);
        g.dispose();
        // Each call writes a new temporary file, so the second pick in a test cannot reuse the
        // first image.
        File png = Files.createTempFile("words", ".png").toFile();
        ImageIO.write(image, "png", png);
        return png;
    }

    @Test
    public void imageToTextUploadsRecognisesShowsAndSaves() throws Exception {
        JSONObject me = signIn();
        ImageOcrActivity ocr = open(home(), R.id.ll_get_image_text, ImageOcrActivity.class);
        tap(ocr.findViewById(R.id.rl_tip_select_image));
        chooseSheetItem("通用文字识别");
        pick(ocr, printedWords("HELLO OCR 2026"));

        TextView text = ocr.findViewById(R.id.tv_txt);
        // Waits up to 60 real seconds for any text to appear in tv_txt.
        waitFor(60, () -> text.getText().length() > 0);
        // Trimmed because the recognised text may carry surrounding whitespace. The history check
        // below uses the untrimmed text.
        assertEquals("HELLO OCR 2026", text.getText().toString().trim());
        assertTrue(history(me).contains(text.getText().toString()));

        tap(ocr.findViewById(R.id.btn_copy));
        assertEquals("HELLO OCR 2026", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // an upload host that answers without a code: the wait ends and the failure is shown
        StubBackend.post("/stub/fail", new JSONObject().put("path", "/file/uploadFile").put("times", 1).put("status_code", 500));
        tap(ocr.findViewById(R.id.rl_tip_select_image));
        chooseSheetItem("通用文字识别");
        pick(ocr, printedWords("AGAIN"));
        waitFor(10, () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the failure toast, the loading dialog must be closed, so the screen is not stuck
        // waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginCheckVipGateAndEmptyCopyRefuse() throws Exception {
        ImageOcrActivity ocr = open(home(), R.id.ll_get_image_text, ImageOcrActivity.class);
        tap(ocr.findViewById(R.id.rl_tip_select_image));
        // Nobody is signed in, so choosing an image opens the login screen instead of the sheet.
        assertEquals(LoginMainActivity.class.getName(), nextScreen(ocr).getComponent().getClassName());

        tap(ocr.findViewById(R.id.btn_copy));
        // Copying with nothing recognised is refused with a toast and leaves the clipboard
        // untouched.
        assertEquals("可复制的内容为空", ShadowToast.getTextOfLatestToast());

        signIn();
        // With isShowAd on, the handwriting option shows the VIP dialog instead of opening a
        // picker.
        ZZApplication.isShowAd = true;
        tap(ocr.findViewById(R.id.rl_tip_select_image));
        chooseSheetItem("手写文字识别");
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click start the VIP payment screen before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(), nextScreen(ocr).getComponent().getClassName());
    }
}
