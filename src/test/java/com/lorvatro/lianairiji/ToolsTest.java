/*
 * Drives the tools page under Robolectric against a backend run by StubBackend, with a new user
 * logged in and signed in for each test. Each test reaches screens by clicking real views, reads
 * the Intent the current screen started, and builds the next activity from that same Intent, so
 * the chain of screens follows what a user taps. Files written to external storage and rows in
 * DBHelper's history feed the document and history flows, and history() reads back what those
 * screens saved for this user. Logging out is done by editing preferences directly, and VIP gating
 * through the vipState preference or ZZApplication.isShowAd.
 */
package com.lorvatro.lianairiji;

import static com.lorvatro.lianairiji.StubBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.lorvatro.lianairiji.activity.CreatWordActivity;
import com.lorvatro.lianairiji.activity.FileScanActivity;
import com.lorvatro.lianairiji.activity.HistoryListActivity;
import com.lorvatro.lianairiji.activity.HomeNewActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.NativeProgressWebActivity;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.ProgressWebActivity;
import com.lorvatro.lianairiji.activity.ResultWordActivity;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.activity.WenAnHistoryDetailActivity;
import com.lorvatro.lianairiji.adapter.VipPowerAdapter;
import com.lorvatro.lianairiji.activity.video.UrlParse_GetVideoActivity;
import com.lorvatro.lianairiji.fragment.MeDouDianFragment;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.local.DBHelper;
import com.lorvatro.lianairiji.widgets.DuoDianLayout;
import com.lorvatro.lianairiji.widgets.DuoDianScrollView;
import com.youth.banner.Banner;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Robolectric's application; the clipboard, package manager, DBHelper and FileProvider calls
     * all go through it.
     */
    private Application app;
    /**
     * The app's own preference file, under SharedPreferencesSettings.PREFERENCE_NAME; tests write
     * tokenid, token and vipState here to change login and VIP state without going through the UI.
     */
    private SharedPreferences prefs;
    /**
     * The backend's login answer for this test's user; its user_phone is the key history() and the
     * inserted history rows use.
     */
    private JSONObject user;

    /**
     * StubBackend.start comes first, before anything reads the backend. Storage permissions are
     * granted so the document screens can scan external storage. isShowAd is cleared so no pay
     * gate fires unless a test turns it back on, as the document test does near its end.
     */
    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences(SharedPreferencesSettings.PREFERENCE_NAME, Context.MODE_PRIVATE);
        ZZApplication.isShowAd = false;
        // signIn takes the JSON that login returned, so login must come first; the document test
        // calls signIn again after logOut to get the same session back.
        user = StubBackend.login(StubBackend.newPhone());
        StubBackend.signIn(user);
    }

    /** Me tab → ll_doc → the tools page. */
    private HomeNewActivity openToolsPage() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.rb_tab2).performClick();
        // The tab click switches fragments through the FragmentManager; idling the main looper
        // lets that transaction run, so MeDouDianFragment is attached before the loop searches for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = null;
        // If several match, the last one wins; if none is attached, me stays null and the click
        // below throws, failing the test there.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeDouDianFragment) {
                me = f;
            }
        }
        me.getView().findViewById(R.id.ll_doc).performClick();
        // getNextStartedActivity consumes the recorded Intent, and HomeNewActivity is built from
        // that same Intent so any extras it carries reach the screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeNewActivity.class, next).setup().get();
    }

    /** Logged out after a password login: "tokenid" stays, logout cleared "token". */
    private void logOut() {
        // commit writes synchronously, so the changed login state is in place before the next
        // click reads it.
        prefs.edit().putString("tokenid", "old").putString("token", "").commit();
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when nothing has been copied, so callers must accept both null and empty
        // text, as the history test does.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private static File external(String name) {
        // Every fixture file is placed under Robolectric's external storage root, which the
        // document scan searches.
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static File docx(String name, String text) throws Exception {
        File f = external(name);
        // try-with-resources closes the stream after write, so the file is complete before a
        // screen opens it; the whole text goes into a single paragraph. Unlike txt, no parent
        // folder is created, so name must be a file directly under the root.
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(f)) {
            doc.createParagraph().createRun().setText(text);
            doc.write(out);
        }
        return f;
    }

    private static File pdf(String name, String text) throws Exception {
        File f = external(name);
        Document doc = new Document();
        // The writer is tied to the document before open(); close() then writes the end of the PDF
        // so a reader can parse the file.
        PdfWriter.getInstance(doc, new FileOutputStream(f));
        doc.open();
        doc.add(new Paragraph(text));
        doc.close();
        return f;
    }

    private static File txt(String name, String text) throws Exception {
        File f = external(name);
        // mkdirs lets names carry folders such as notes/ and .hidden/, and does nothing when the
        // folder already exists.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private List<HistoryEntity> history() throws Exception {
        // Reads the history rows stored for this test user's phone number through a fresh DBHelper
        // each call.
        return new DBHelper(app).getHistory(user.getString("user_phone"));
    }

    @Test
    public void bannerShowsTheStubsImagesPlaysAndOpensWhatGoTypeSays() throws Exception {
        HomeNewActivity tools = openToolsPage();
        Banner banner = tools.findViewById(R.id.banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The banner fills its ViewPager only after the backend answers, so the test first waits
        // for four pages and then for the first page's image to be set.
        StubBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        StubBackend.waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        // Advancing the main looper's clock by 4600 ms moves autoplay on by exactly one page, from
        // item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(1, pager.getCurrentItem());

        // instantiateItem returns the view for a position, so each tap hits the banner item at
        // that index; the four items lead to four different targets: a titled web page, a VIEW
        // Intent, a store link and the video screen.
        tap((View) pager.getAdapter().instantiateItem(pager, 0));
        Intent web = shadowOf(tools).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("恋爱日记使用指南", web.getStringExtra("title"));
        // StubBackend.start() returns the backend's base URL, used here as the expected prefix of
        // the banner page link.
        assertTrue(web.getStringExtra("url").startsWith(StubBackend.start() + "/banner/page/"));

        tap((View) pager.getAdapter().instantiateItem(pager, 1));
        Intent view = shadowOf(tools).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(StubBackend.start()));

        tap((View) pager.getAdapter().instantiateItem(pager, 2));
        assertEquals("market://details?id=com.ls2021.androidpeiyin", shadowOf(tools).getNextStartedActivity().getDataString());

        tap((View) pager.getAdapter().instantiateItem(pager, 3));
        assertEquals(UrlParse_GetVideoActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

        // After logOut the same first item leads to the login screen instead of the web page.
        logOut();
        tap((View) pager.getAdapter().instantiateItem(pager, 0));
        assertEquals(LoginMainActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsTheUsersTextsAndEditsCopiesAndDeletesBehindTheVipGate() throws Exception {
        HomeNewActivity tools = openToolsPage();
        // tv_right on the tools page opens the history list.
        tap(tools.findViewById(R.id.tv_right));
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertEquals(HistoryListActivity.class.getName(), next.getComponent().getClassName());
        HistoryListActivity list = Robolectric.buildActivity(HistoryListActivity.class, next).setup().get();
        TextView tips = list.findViewById(R.id.tv_tips);
        // With no rows yet, the list shows its empty-state tip and the no-data layout.
        assertEquals("您还没有文案提取记录~", tips.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_nodate).getVisibility());

        // The second insert uses another phone number; rows are added after the first build, so
        // the list is built again from the same Intent and must show only this user's one row.
        DBHelper db = new DBHelper(app);
        db.insertWenAn(user.getString("user_phone"), "first text", "2026-12-17 10:00:00");
        db.insertWenAn("13900000000", "someone else's", "2026-12-17 11:00:00");
        list = Robolectric.buildActivity(HistoryListActivity.class, next).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Idling lets the RecyclerView lay out its rows; without it
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("first text", ((TextView) row.findViewById(R.id.tv_wenancontent)).getText().toString());

        // While vipState is not "1", copy opens a gate dialog and leaves the clipboard untouched;
        // the dialog's positive button starts VipPayActivity.
        row.findViewById(R.id.btn_copy).performClick();
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertTrue(clipboard() == null || clipboard().isEmpty());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Setting vipState to "1" lifts the gate, so the same copy button now puts the row's text
        // on the clipboard.
        prefs.edit().putString("vipState", "1").commit();
        row.findViewById(R.id.btn_copy).performClick();
        assertEquals("first text", clipboard());
        // Tapping the row opens the detail screen; its copy button saves the edited text back into
        // the same row, which history().get(0) reads as the only row.
        tap(row);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(WenAnHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        WenAnHistoryDetailActivity edit = Robolectric.buildActivity(WenAnHistoryDetailActivity.class, detail).setup().get();
        ((TextView) edit.findViewById(R.id.tv_txt)).setText("edited text");
        edit.findViewById(R.id.btn_copy).performClick();
        assertEquals("复制并保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("edited text", history().get(0).getWenanContent());

        // Delete asks for confirmation first; the row goes only after the positive button, and
        // idling lets that work run before the database is read.
        row.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history().isEmpty());

        // A row exists again, yet after logOut updateData shows the log-in tip, so what the list
        // shows depends on the login state and not only on stored rows.
        db.insertWenAn(user.getString("user_phone"), "kept", "2026-12-17 12:00:00");
        logOut();
        list.updateData();
        assertEquals("请先登录~", ((TextView) list.findViewById(R.id.tv_tips)).getText().toString());
    }

    @Test
    public void documentsFoundOnTheDeviceBecomeTextAndAreSaved() throws Exception {
        // Each scan below must list exactly one file, so the empty text file and the file inside
        // the dot folder are expected to stay out of the list.
        txt("notes/notes.txt", "hello notes");
        txt("notes/empty.txt", "");
        txt(".hidden/secret.txt", "not listed");
        docx("report.docx", "word body");
        pdf("scan.pdf", "pdf body");
        HomeNewActivity tools = openToolsPage();
        // Logged out, the file-text entry leads to login; after signIn the same entry opens the
        // web page at ZZApplication.fileopenUrl.
        logOut();
        tap(tools.findViewById(R.id.ll_get_file_text));
        assertEquals(LoginMainActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

        StubBackend.signIn(user);
        tap(tools.findViewById(R.id.ll_get_file_text));
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertEquals(ZZApplication.fileopenUrl, next.getStringExtra("url"));
        NativeProgressWebActivity page = Robolectric.buildActivity(NativeProgressWebActivity.class, next).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals(ZZApplication.fileopenUrl, shadowOf(webView).getLastLoadedUrl());
        // The page reaches the app through this JavaScript interface, so calling openFile directly
        // does what a choice on the page would do.
        NativeProgressWebActivity.FileOpenInterface js = (NativeProgressWebActivity.FileOpenInterface)
                shadowOf(webView).getJavascriptInterface(NativeProgressWebActivity.JS_INTERFACE_NAME);

        // Each row holds the type code, its label, the expected file name and the expected text;
        // the code must come back as the type extra of the scan screen.
        String[][] kinds = {{"9", "TXT", "notes.txt", "hello notes"}, {"3", "Word", "report.docx", "word body"},
                {"4", "PDF", "scan.pdf", "pdf body"}};
        for (String[] kind : kinds) {
            js.openFile(kind[0], kind[1]); // what the page's choice calls
            shadowOf(Looper.getMainLooper()).idle();
            Intent scan = shadowOf(page).getNextStartedActivity();
            assertEquals(kind[0], scan.getStringExtra("type"));
            FileScanActivity files = Robolectric.buildActivity(FileScanActivity.class, scan).setup().get();
            TextView tips = files.findViewById(R.id.tv_tips);
            // The scan runs off the main thread, so the test polls until the tip shows the
            // finished text before reading the list.
            StubBackend.waitFor(() -> "深度检索完成".equals(tips.getText().toString()));
            RecyclerView rv = files.findViewById(R.id.id_recyclerview);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, rv.getAdapter().getItemCount());
            View cell = rv.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(kind[2], ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
            // Clicking the cell starts ResultWordActivity, whose tv_txt holds the extracted text;
            // trim makes the check ignore leading and trailing whitespace.
            cell.findViewById(R.id.cv_root).performClick();
            Intent result = shadowOf(files).getNextStartedActivity();
            ResultWordActivity word = Robolectric.buildActivity(ResultWordActivity.class, result).setup().get();
            assertEquals(kind[3], ((TextView) word.findViewById(R.id.tv_txt)).getText().toString().trim());
        }
        // Each opened file was saved once, so three files give three history rows.
        assertEquals(3, history().size());

        ZZApplication.isShowAd = true; // a non-VIP user is sent to pay before a file opens
        js.openFile("9", "TXT");
        shadowOf(Looper.getMainLooper()).idle();
        FileScanActivity files = Robolectric.buildActivity(FileScanActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        StubBackend.waitFor(() -> "深度检索完成".equals(((TextView) files.findViewById(R.id.tv_tips)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = files.findViewById(R.id.id_recyclerview);
        // With isShowAd on, clicking the found file starts VipPayActivity instead of the result
        // screen.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(VipPayActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDocumentOpenedFromAnotherAppIsShownAndSaved() throws Exception {
        // The authority must match the app's FileProvider. The PDF VIEW Intent must resolve to
        // CreatWordActivity first, which checks the manifest filter before the activity is built
        // directly through setClass.
        Uri pdfUri = FileProvider.getUriForFile(app, "com.lorvatro.lianairiji.provider", pdf("shared.pdf", "sent pdf"));
        Intent viewPdf = new Intent(Intent.ACTION_VIEW).setDataAndType(pdfUri, "application/pdf");
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(viewPdf, 0);
        assertEquals(CreatWordActivity.class.getName(), handlers.get(0).activityInfo.name);
        CreatWordActivity shown = Robolectric.buildActivity(CreatWordActivity.class,
                viewPdf.setClass(app, CreatWordActivity.class)).setup().get();
        assertEquals("sent pdf", ((TextView) shown.findViewById(R.id.tv_txt)).getText().toString().trim());

        Uri docUri = FileProvider.getUriForFile(app, "com.lorvatro.lianairiji.provider", docx("viewed.docx", "viewed word"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(docUri,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        // For the Word type the test only needs some handler to resolve before building
        // CreatWordActivity itself.
        assertFalse(app.getPackageManager().queryIntentActivities(view, 0).isEmpty());
        shown = Robolectric.buildActivity(CreatWordActivity.class, view.setClass(app, CreatWordActivity.class)).setup().get();
        assertEquals("viewed word", ((TextView) shown.findViewById(R.id.tv_txt)).getText().toString().trim());

        Uri txtUri = FileProvider.getUriForFile(app, "com.lorvatro.lianairiji.provider", txt("sent.txt", "sent text"));
        // No MIME type this time: CreatWordActivity must read the text from the content URI alone,
        // with the read grant set as a sending app would set it.
        Intent viewUriOnly = new Intent(Intent.ACTION_VIEW, txtUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shown = Robolectric.buildActivity(CreatWordActivity.class, viewUriOnly.setClass(app, CreatWordActivity.class)).setup().get();
        assertEquals("sent text", ((TextView) shown.findViewById(R.id.tv_txt)).getText().toString().trim());

        // Every document shown was saved, so three views give three rows, and the first row
        // carries a time.
        List<HistoryEntity> saved = history();
        assertEquals(3, saved.size());
        assertNotNull(saved.get(0).getTime());
    }

    /** No screen calls these shared utilities, so they are run directly. */
    @Test
    public void sharedAdapterRangeAndCurrentTimeText() {
        // subData(2, 4) returns the items from index 2 up to but not including 4: of a, b, c, d
        // that is c and d.
        VipPowerAdapter adapter = new VipPowerAdapter(app);
        adapter.addData(Arrays.asList("a", "b", "c", "d"));
        assertEquals(Arrays.asList("c", "d"), adapter.subData(2, 4));

        String now = TimeUtils.getCurrentTimeInString();
        // Only the start of the text is checked, the current year followed by a dash; the message
        // shows the whole text on failure.
        assertTrue(now, now.startsWith(Calendar.getInstance().get(Calendar.YEAR) + "-"));
    }

    /** No layout holds the pull-down panel, so it is built here as its inflation would build it. */
    @Test
    public void pulledDownPanelSpringsBackWithOneWobble() {
        // Collects, in call order, each y2 the panel receives, the middle point of its curve.
        List<Integer> curve = new ArrayList<>();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RelativeLayout content = new RelativeLayout(host);
        // A 300 px tall view and a 400 px tall DuoDianLayout share one RelativeLayout, which
        // becomes the scroll view's single child.
        content.addView(new View(host), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        content.addView(new DuoDianLayout(host) {
            @Override
            public void setxyr(int x1, int y1, int x2, int y2, int x3, int y3) {
                super.setxyr(x1, y1, x2, y2, x3, y3);
                curve.add(y2);
            }
        }, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // Built in code rather than inflated, so the initializer does what inflation would: add
        // the child first, then call onFinishInflate.
        DuoDianScrollView scroll = new DuoDianScrollView(host, null) {
            {
                addView(content);
                onFinishInflate();
            }
        };
        host.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();
        // Setup and layout may already call setxyr; clearing keeps only the values produced by the
        // pull.
        curve.clear();

        // One finger goes down at y=100, drags 300 px down to y=400 within 50 ms, and lifts there.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // One hundred 10 ms steps give the spring-back one second of looper time, so each frame
        // posted along the way gets run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The curve's middle dips from 100 to 50 and comes back once, to stay near 100.
        int dip = curve.indexOf(50);
        // 50 must appear, and not as the very first value.
        assertTrue(curve.toString(), dip > 0);
        int back = dip;
        // Walks forward from the dip to the first value at 95 or more; reaching the end would mean
        // the curve never came back.
        while (back < curve.size() && curve.get(back) < 95) {
            back++;
        }
        assertTrue(curve.toString(), back < curve.size());
        // From that point every value stays at 95 or above, so the curve does not dip below 95 a
        // second time.
        for (int y : curve.subList(back, curve.size())) {
            assertTrue(curve.toString(), y >= 95);
        }
    }
}
