/*
 * Drives the album and photo screens end to end under Robolectric against StubBackend. Each test
 * seeds albums and photos through the stub's HTTP endpoints, acting as either member of a
 * signed-in couple, then opens screens from the home tab. It idles the main looper until lists
 * settle, and checks both what the rows show and what the stub now stores. setUp runs before each
 * test: it signs in and fills the static AliOSSUtil fields that uploads read. The static helpers
 * (open, list, row, text and the paging ones) are shared with other tests. They treat an optional
 * loading or end footer at the end of a list as not being an entry.
 */
package com.lorvatro.lianairiji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvatro.lianairiji.activity.ImageActivity;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.XiangCeMainActivity;
import com.lorvatro.lianairiji.activity.XiangCeXiangPianListActivity;
import com.lorvatro.lianairiji.util.alioss.AliOSSUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /** A 1x1 PNG, the picked image. */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);
    /**
     * The two accounts StubBackend.couple returns; the app is signed in as me, while mate creates
     * albums and photos the app must show but not let me delete.
     */
    private JSONObject me, mate;

    @Before
    public void setUp() throws Exception {
        JSONObject[] pair = StubBackend.couple();
        me = pair[0];
        mate = pair[1];
        StubBackend.signIn(me);
        startWithOss();
    }

    /** The start: what SplashActivity takes from /switch's ossData, and the picker's permissions. */
    static void startWithOss() throws Exception {
        // Reads the same ossData keys the start screen reads; a missing key makes getString throw,
        // failing setUp before any test runs.
        JSONObject oss = StubBackend.post("/switch", new JSONObject()).getJSONObject("data").getJSONObject("ossData");
        AliOSSUtil.ak = oss.getString("AccessKey_ID");
        AliOSSUtil.sk = oss.getString("AccessKey_Secret");
        AliOSSUtil.endpoint = oss.getString("OSS_FILE_endpoint");
        AliOSSUtil.bucketFilePath = oss.getString("OSS_FILE_base_dir");
        AliOSSUtil.bucketName = oss.getString("OSS_FILE_bucket");
        AliOSSUtil.hostUrl = oss.getString("OSS_FILE_BASE_IRL");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens' permission checks pass and tapping the add button leads
        // straight to the picker intent that pickImage expects.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps a tile of the home tab and starts the screen it opens. */
    static <T extends Activity> ActivityController<T> openFromHome(int tile, Class<T> screen) {
        // setup() takes the home screen through create, start and resume, so the fragment in
        // R.id.container already has a view whose tile can be clicked.
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The click only records the intent the app starts; the target screen is not created until
        // open builds it.
        shown.getView().findViewById(tile).performClick();
        return open(home, screen);
    }

    /** Starts the screen `from` has just asked for. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen must be
        // opened once; if nothing was started it returns null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Built from the very intent the app sent, so any extras it put there reach the new
        // screen.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Waits until the screen's list holds `count` entries (a loading or end footer at its end aside). */
    static RecyclerView list(Activity a, int count) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        StubBackend.waitFor(() -> {
            int rows = rv.getAdapter().getItemCount();
            // Subtracts one when the last bound row is a footer, e.g. 11 adapter items ending in
            // the loading spinner count as 10 entries.
            return rows - (rows > 0 && footer(row(rv, rows - 1)) ? 1 : 0) == count;
        });
        // Scrolls back to the top so later row calls and scrolls start from position 0; on an
        // empty list this simply finds no holder.
        row(rv, 0);
        return rv;
    }

    /** The rows the list draws once a frame has passed, without scrolling it. */
    static int rowsOnScreen(RecyclerView rv) {
        // idleFor advances the paused main looper by 50 ms, running pending layout, so
        // getChildCount counts the views actually laid out rather than adapter items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv.getChildCount();
    }

    /** Whether a row is the loading footer (its spinner) or the end footer (a plain text). */
    static boolean footer(View row) {
        // A bare TextView is taken as the end footer; any other row counts only if it contains
        // progress_footer, and a null row, which row returns when no holder exists, is not a
        // footer.
        return row instanceof TextView || row != null && row.findViewById(R.id.progress_footer) != null;
    }

    /** Scrolls up a little and back down to the end of the list, as a user does to page on. */
    static void scrollToEnd(RecyclerView rv) {
        // The step up first makes the list really move, so its scroll callbacks run even when it
        // already sits at the end; 100000 is clamped to the list's end.
        rv.scrollBy(0, -200);
        rv.scrollBy(0, 100000);
    }

    /** Pages on, scrolling to the end, until the list holds `count` entries (a footer aside). */
    static void pageOn(RecyclerView rv, int count) throws Exception {
        // Each attempt scrolls and idles 200 ms before counting, so a page that failed on one pass
        // is asked for again on the next one.
        StubBackend.waitFor(() -> {
            scrollToEnd(rv);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            int rows = rv.getAdapter().getItemCount();
            return rows - (rows > 0 && footer(row(rv, rows - 1)) ? 1 : 0) == count;
        });
    }

    /** With the next page failing as `failure` says, scrolling to the end shows the loading footer, which goes once the page fails. */
    static void failNextPage(RecyclerView rv, String path, JSONObject failure) throws Exception {
        // put adds the path to the caller's failure object in place before the stub is told which
        // request to fail.
        StubBackend.post("/stub/fail", failure.put("path", path));
        int rows = rv.getAdapter().getItemCount();
        scrollToEnd(rv);
        // The footer must appear at once, before any idling lets the failing reply arrive.
        assertEquals(rows + 1, rv.getAdapter().getItemCount());
        StubBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The count falls back to exactly the rows before the scroll: the footer is dropped
            // and the failed page added nothing.
            return rv.getAdapter().getItemCount() == rows;
        });
    }

    /**
     * Scrolls the position into view and idles so its holder is bound; returns null when no holder
     * exists, as for a position past the end.
     */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Returns null for a null row or a missing view, so callers can compare inside waitFor without
     * throwing while the row is not bound yet.
     */
    static String text(View v, int id) {
        TextView tv = v == null ? null : v.findViewById(id);
        return tv == null ? null : tv.getText().toString();
    }

    /** Answers the picker the screen has just started with a PNG the "user" picked. */
    static void pickImage(Activity a) throws Exception {
        Intent picker = shadowOf(a).getNextStartedActivity();
        // Either pick action is accepted; any other intent here means the screen started something
        // other than a picker.
        assertTrue(Intent.ACTION_PICK.equals(picker.getAction()) || Intent.ACTION_GET_CONTENT.equals(picker.getAction()));
        // A content Uri, as a picker hands it, which the app copies out before uploading.
        Uri picked = Uri.parse("content://com.example.files/" + System.nanoTime() + "/picked.png");
        // nanoTime keeps each Uri distinct, so a later pick in the same test gets its own stream
        // instead of the one an earlier read consumed.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
        // receiveResult hands the result to the screen under the request code of the recorded
        // start, as a picker's return would.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Types into the shown input dialog and taps OK. */
    static void typeAndOk(String text) {
        // The newest dialog must be the name dialog holding et_xiangce_name and tv_ok; with any
        // other dialog the lookups return null and the cast or click throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_xiangce_name)).setText(text);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    /**
     * Presses the positive button of the newest AlertDialog, the confirmation shown before a
     * delete.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static byte[] download(String url) throws Exception {
        // A real HTTP GET of the URL the app stored, served by the stub; the content type must be
        // an image before the bytes are returned for comparison.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(conn.getContentType().startsWith("image/"));
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** An object PUT to the stub's OSS bucket, as the OSS SDK sends it; the key the app would send on. */
    static String uploadObject(String name) throws Exception {
        // PUTs the PNG under the stub's /lianairiji/upload path; the key returned to the caller
        // omits the /lianairiji segment.
        HttpURLConnection conn = (HttpURLConnection) new URL(StubBackend.start() + "/lianairiji/upload/" + name).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "image/png");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(PNG);
        }
        assertEquals(200, conn.getResponseCode());
        return "/upload/" + name;
    }

    /**
     * Creates an album as user straight through the stub, bypassing the UI, and returns its id.
     */
    private String newAlbum(JSONObject user, String name) throws Exception {
        return StubBackend.post("/qinglv/cat/add", new JSONObject().put("token", user.getString("token"))
                .put("name", name)).getJSONObject("data").getString("id");
    }

    /**
     * Uploads first, then adds the photo to the album with the returned key; user becomes its
     * creator, which decides whether the app shows it as deletable.
     */
    private String newPhoto(JSONObject user, String album, String name) throws Exception {
        return StubBackend.post("/qinglv/photos/add", new JSONObject().put("token", user.getString("token"))
                .put("cat_id", album).put("img", uploadObject(name))).getJSONObject("data").getString("id");
    }

    /**
     * Lists as me: adds my token to body, changing the caller's object, and returns the inner
     * data.data array.
     */
    private JSONArray stub(String path, JSONObject body) throws Exception {
        return StubBackend.post(path, body.put("token", me.getString("token"))).getJSONObject("data").getJSONArray("data");
    }

    /** From the home tile into the album list's first album. */
    private XiangCeXiangPianListActivity openFirstAlbum(int photos) throws Exception {
        // Expects exactly one album in the list, so callers must have created just one album
        // visible to me before opening it.
        XiangCeMainActivity albums = openFromHome(R.id.rl_xiangce, XiangCeMainActivity.class).get();
        row(list(albums, 1), 0).performClick();
        XiangCeXiangPianListActivity photoList = open(albums, XiangCeXiangPianListActivity.class).get();
        list(photoList, photos);
        return photoList;
    }

    @Test
    public void albumsListAddRenameAndDeleteByTheirCreator() throws Exception {
        // Eleven albums by mate, one past the first page of 10, so the eleventh appears only after
        // paging.
        for (int i = 1; i <= 11; i++) {
            newAlbum(mate, "TA的相册" + i);
        }
        XiangCeMainActivity albums = openFromHome(R.id.rl_xiangce, XiangCeMainActivity.class).get();
        RecyclerView rv = list(albums, 10);
        View first = row(rv, 0);
        // The newest album comes first, so number 11, added last, heads the list.
        assertEquals("TA的相册11", text(first, R.id.tv_title));
        assertEquals("0张 (仅创建者可删除)", text(first, R.id.tv_count));
        // Albums by mate carry the creator-only note in their count and hide their delete icon.
        assertEquals(View.GONE, first.findViewById(R.id.iv_delete).getVisibility());
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Scrolling to the bottom loads page two, whose single album, number 1, lands at position
        // 10.
        StubBackend.waitFor(() -> "TA的相册1".equals(text(row(rv, 10), R.id.tv_title)));

        albums.findViewById(R.id.iv_new).performClick();
        // The spaces around the name are trimmed before saving, as the title check below shows.
        typeAndOk(" 旅行 ");
        // After adding, the list reloads from page one, so it holds 10 entries again with the new
        // album at the top.
        list(albums, 10);
        StubBackend.waitFor(() -> "旅行".equals(text(row(rv, 0), R.id.tv_title)));
        assertEquals("0张", text(row(rv, 0), R.id.tv_count));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.iv_delete).getVisibility());

        row(rv, 0).findViewById(R.id.iv_edit).performClick();
        // The edit dialog opens filled with the current name.
        assertEquals("旅行", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_xiangce_name)).getText().toString());
        typeAndOk("旅行日记");
        StubBackend.waitFor(() -> "旅行日记".equals(text(row(rv, 0), R.id.tv_title)));

        row(rv, 0).findViewById(R.id.iv_delete).performClick();
        confirm();
        StubBackend.waitFor(() -> "TA的相册11".equals(text(row(rv, 0), R.id.tv_title)));
        // After the delete the stub holds mate's 11 albums again: 10 on page 1 plus 1 on page 2.
        assertEquals(11, stub("/qinglv/cat/lists", new JSONObject().put("page", 1)).length()
                + stub("/qinglv/cat/lists", new JSONObject().put("page", 2)).length());
    }

    @Test
    public void emptyAlbumNameIsRefusedAndOnlyTheCreatorDeletes() throws Exception {
        XiangCeMainActivity albums = openFromHome(R.id.rl_xiangce, XiangCeMainActivity.class).get();
        StubBackend.waitFor(() -> albums.findViewById(R.id.in_empty).getVisibility() == View.VISIBLE);
        albums.findViewById(R.id.iv_new).performClick();
        // A name of only spaces is refused by a toast, the dialog closes and no album reaches the
        // stub.
        typeAndOk("   ");
        assertEquals(albums.getString(R.string.xiangce_name_is_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, stub("/qinglv/cat/lists", new JSONObject()).length());

        String mine = newAlbum(me, "我的");
        // Deleting my album as mate is refused by the stub itself, so the creator rule holds
        // beyond the hidden icon.
        JSONObject refused = StubBackend.post("/qinglv/cat/delete", new JSONObject()
                .put("token", mate.getString("token")).put("id", mine));
        assertEquals("仅创建者可删除", refused.getString("message"));
        assertEquals(1, stub("/qinglv/cat/lists", new JSONObject()).length());
    }

    @Test
    public void openingAnAlbumListsItsPhotos() throws Exception {
        String album = newAlbum(me, "旅行");
        // A photo by mate in my album: listed for me, but without a delete icon.
        newPhoto(mate, album, "a.png");
        XiangCeXiangPianListActivity photos = openFirstAlbum(1);
        assertEquals("旅行", text(photos.getWindow().getDecorView(), R.id.tv_base_title));
        View photo = row(photos.findViewById(R.id.recyclerView), 0);
        assertFalse(text(photo, R.id.tv_date).isEmpty());
        assertEquals(View.GONE, photo.findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void aPickedPhotoIsUploadedToOssAndAdded() throws Exception {
        newAlbum(me, "旅行");
        XiangCeXiangPianListActivity photos = openFirstAlbum(0);
        photos.findViewById(R.id.iv_new).performClick();
        pickImage(photos);
        // Upload and add run asynchronously; waiting for the one row covers both.
        list(photos, 1);

        // Reads the stored img through the stub rather than the UI: the first album's id, then its
        // first photo.
        String img = stub("/qinglv/photos/lists", new JSONObject().put("cat_id", stub("/qinglv/cat/lists",
                new JSONObject()).getJSONObject(0).getString("id"))).getJSONObject(0).getString("img");
        // The app names the object lianairiji_ plus my id and an underscore, and the stub serves
        // it under its own host and bucket path.
        assertTrue(img, img.startsWith(StubBackend.start() + "/lianairiji/upload/lianairiji_" + me.getString("id") + "_"));
        assertTrue(img.endsWith(".png"));
        // The bytes served back equal the picked PNG, so the copy out of the content Uri was
        // complete.
        assertArrayEquals(PNG, download(img));
        assertEquals(View.VISIBLE, row(photos.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void deletingAPhoto() throws Exception {
        String album = newAlbum(me, "旅行");
        newPhoto(me, album, "a.png");
        XiangCeXiangPianListActivity photos = openFirstAlbum(1);
        row(photos.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(photos.getString(R.string.delete_xiangpian_dialog_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Removing the last photo shows the empty view and leaves no stale row drawn.
        StubBackend.waitFor(() -> photos.findViewById(R.id.in_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rowsOnScreen(photos.findViewById(R.id.recyclerView)));
        assertEquals(0, stub("/qinglv/photos/lists", new JSONObject().put("cat_id", album)).length());
    }

    @Test
    public void aFailedOrRefusedNextPageIsAskedForAgain() throws Exception {
        // Ten albums by mate plus mine make 11, one past the first page; the 11 photos likewise
        // overflow the photo list's first page of 10.
        for (int i = 1; i <= 10; i++) {
            newAlbum(mate, "TA的相册" + i);
        }
        String album = newAlbum(me, "旅行");
        for (int i = 1; i <= 11; i++) {
            newPhoto(me, album, i + ".png");
        }
        XiangCeMainActivity albums = openFromHome(R.id.rl_xiangce, XiangCeMainActivity.class).get();
        RecyclerView rv = list(albums, 10);
        // A failure given no status code, unlike the one for photos below.
        failNextPage(rv, "/qinglv/cat/lists", new JSONObject());
        pageOn(rv, 11);
        // Order is mine (旅行, newest), then mate's 10 down to 1, so the oldest of mate's lands at
        // position 10.
        assertEquals("TA的相册1", text(row(rv, 10), R.id.tv_title));

        // Row 0 is my album 旅行, the one holding the 11 photos.
        row(rv, 0).performClick();
        XiangCeXiangPianListActivity photos = open(albums, XiangCeXiangPianListActivity.class).get();
        RecyclerView grid = list(photos, 10);
        failNextPage(grid, "/qinglv/photos/lists", new JSONObject().put("status_code", 500));
        // A 500 makes the app show the stub's message as a toast.
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
        pageOn(grid, 11);
    }

    @Test
    public void aRefusedPhotoAddOrDeleteClosesItsDialog() throws Exception {
        String album = newAlbum(me, "旅行");
        newPhoto(me, album, "a.png");
        XiangCeXiangPianListActivity photos = openFirstAlbum(1);
        StubBackend.post("/stub/fail", new JSONObject().put("path", "/qinglv/photos/add").put("status_code", 500));
        photos.findViewById(R.id.iv_new).performClick();
        // Counting toasts, rather than only reading the newest, makes sure a new toast came from
        // this failed add.
        int toasts = ShadowToast.shownToastCount();
        pickImage(photos);
        StubBackend.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
        // The failed add still closes its dialog instead of leaving it on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        StubBackend.post("/stub/fail", new JSONObject().put("path", "/qinglv/photos/delete").put("status_code", 500));
        row(photos.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_delete).performClick();
        confirm();
        StubBackend.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refused delete leaves the photo stored.
        assertEquals(1, stub("/qinglv/photos/lists", new JSONObject().put("cat_id", album)).length());
    }

    @Test
    public void deletingTheOnlyAlbumLeavesNoRowOnScreen() throws Exception {
        newAlbum(me, "唯一的相册");
        XiangCeMainActivity albums = openFromHome(R.id.rl_xiangce, XiangCeMainActivity.class).get();
        RecyclerView rv = list(albums, 1);
        row(rv, 0).findViewById(R.id.iv_delete).performClick();
        confirm();
        StubBackend.waitFor(() -> albums.findViewById(R.id.in_empty).getVisibility() == View.VISIBLE);
        // Deleting the only album shows the empty view and leaves no child drawn.
        assertEquals(0, rowsOnScreen(rv));
    }

    @Test
    public void viewerSwipesAndSetsTheCover() throws Exception {
        String album = newAlbum(me, "旅行");
        // a.png by me first, then b.png by mate; the list shows the newest first, so a.png is the
        // second photo.
        String first = newPhoto(me, album, "a.png");
        newPhoto(mate, album, "b.png");
        XiangCeXiangPianListActivity photos = openFirstAlbum(2);
        row(photos.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_image).performClick();
        ImageActivity viewer = open(photos, ImageActivity.class).get();
        ViewPager vp = viewer.findViewById(R.id.vp);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(0, vp.getCurrentItem());
        // Swipes to a.png and makes it the cover; the viewer then finishes.
        vp.setCurrentItem(1);
        viewer.findViewById(R.id.btn_set_cover).performClick();
        StubBackend.waitFor(viewer::isFinishing);
        assertEquals(viewer.getString(R.string.set_cover_success), ShadowToast.getTextOfLatestToast());

        JSONObject cover = stub("/qinglv/cat/lists", new JSONObject()).getJSONObject(0);
        JSONObject shown = stub("/qinglv/photos/lists", new JSONObject().put("cat_id", album)).getJSONObject(1);
        assertEquals(first, shown.getString("id"));
        assertEquals(shown.getString("img"), cover.getString("img"));
        // The cover album's img is a.png's img, and a.png is flagged is_cover, all read back as me
        // from the stub.
        assertEquals(1, shown.getInt("is_cover"));
        assertArrayEquals(PNG, download(cover.getString("img")));
    }
}
