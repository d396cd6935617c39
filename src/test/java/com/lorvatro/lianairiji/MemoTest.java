/*
 * Exercises the memo screens of a couple account: setUp creates two linked users through
 * StubBackend and signs the app in as one, while memos are written and read back with the
 * partner's token through the backend API. This shows that memos are shared between the partners
 * in both directions. Calendar reminders are checked against CalendarProvider, an in-memory SQLite
 * content provider registered under CalendarContract's authority, whose tables the tests query
 * directly. Whether calendar permissions are granted or denied decides which path the screens
 * take: straight to the add screen, a permission request with its own request code, or rows that
 * read as reminder-off. The package-visible static helpers (list, row, waitForRows, scrollToEnd,
 * pickMenuItem) wrap the RecyclerView and popup details that the tests share.
 */
package com.lorvatro.lianairiji;

import static com.lorvatro.lianairiji.StubBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.activity.MemoireMainActivity;
import com.lorvatro.lianairiji.activity.MemorieAddActivity;
import com.lorvatro.lianairiji.activity.MemorieEditActivity;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.util.CalendarReminderUtils;
import com.lorvatro.lianairiji.util.TimeUtils;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {
    /**
     * Both calendar permissions in one array, so granting, denying and the faked permission
     * results always cover the pair together.
     */
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    /**
     * me is the signed-in user. mate is the partner whose token writes and lists memos from the
     * other side.
     */
    private JSONObject me;
    private JSONObject mate;

    /** The device calendar: CalendarContract's tables in an in-memory SQLite database. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Package-visible so tests can count and read rows directly, bypassing the content
         * resolver.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that exists only as long as this provider
            // instance.
            db = SQLiteDatabase.create(null);
            // Columns carry no types, which SQLite allows. Their names follow CalendarContract, so
            // if the app inserts a value for a column not listed here, insertOrThrow fails the
            // test.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type,"
                    + " calendar_displayName, visible, calendar_color, calendar_access_level, sync_events,"
                    + " calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title, description, calendar_id,"
                    + " dtstart, dtend, hasAlarm, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        /**
         * A URI with one path segment, such as .../events, uses the caller's selection. A URI with
         * an id, such as .../events/5, replaces the selection with _id=5.
         */
        private static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() < 2 ? selection : "_id=" + ContentUris.parseId(uri);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The table is the URI's first path segment. The caller's selection, arguments and
            // sort order go to SQLite unchanged.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insertOrThrow(uri.getPathSegments().get(0), null, values);
            // Returns the row's URI with its id appended and any query parameters dropped. For
            // example, an insert into .../events?x=y that creates row 3 returns .../events/3.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only a delete addressed to one event by id removes that event's reminders. A delete
            // on .../events with a selection leaves reminders in place.
            if (uri.getPathSegments().get(0).equals("events") && uri.getPathSegments().size() == 2) {
                // The calendar drops an event's reminders with it.
                db.delete("reminders", "event_id=" + ContentUris.parseId(uri), null);
            }
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // couple() returns the two partners' records. The first one is signed in, so every screen
        // acts as me.
        JSONObject[] couple = StubBackend.couple();
        me = couple[0];
        mate = couple[1];
        StubBackend.signIn(me);
    }

    private static void grantCalendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALENDAR);
    }

    private static CalendarProvider calendar() {
        // Registering under CalendarContract.AUTHORITY routes the app's calendar URIs to this
        // provider. Tests that never call this have no calendar provider at all.
        return Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY).get();
    }

    /** A memo the partner writes on their phone; its id. */
    private String memoByMate(String title, String time) throws Exception {
        // The description is always the title plus " desc", which later assertions rely on. The
        // reply's data.id is the memo's id.
        return StubBackend.post("/qinglv/alarm/set", new JSONObject().put("token", mate.getString("token"))
                .put("title", title).put("desc", title + " desc").put("time", time))
                .getJSONObject("data").getString("id");
    }

    private JSONArray memosOfMate() throws Exception {
        // Reads page 1 of the partner's list. What is asserted here is what the partner would see,
        // not what the screen shows.
        return StubBackend.post("/qinglv/alarm/lists", new JSONObject().put("token", mate.getString("token"))
                .put("page", 1)).getJSONObject("data").getJSONArray("data");
    }

    /** Taps the home tile rl_beiwanglu and opens the screen it starts, waiting for `rows` rows. */
    private ActivityController<MemoireMainActivity> openMemos(int rows) throws Exception {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The rl_beiwanglu tile sits in the fragment under R.id.container, so that fragment must
        // already be attached after setup().
        home.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.rl_beiwanglu).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MemoireMainActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned rather than the activity so tests can pause and resume the
        // screen to make it reload.
        ActivityController<MemoireMainActivity> controller = Robolectric.buildActivity(MemoireMainActivity.class, intent).setup();
        waitForRows(controller.get(), rows);
        return controller;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** Waits for the end footer after `entries` rows, the next page having been asked for by a scroll. */
    static void waitForEnd(Activity activity, int entries) throws Exception {
        // The footer is one extra adapter item at position entries, so the count is entries + 1.
        // The item at that position must also be a TextView before its text is read as the end
        // label.
        StubBackend.waitFor(() -> list(activity).getAdapter().getItemCount() == entries + 1
                && AlbumTest.row(list(activity), entries) instanceof TextView);
        assertEquals(activity.getString(R.string.load_end), ((TextView) AlbumTest.row(list(activity), entries)).getText().toString());
    }

    /** Waits for `rows` rows, or with 0 for the empty view a reply without rows shows. */
    static void waitForRows(Activity activity, int rows) throws Exception {
        // With 0 rows the adapter count is no signal, so the visible empty view is what marks that
        // the reply has arrived.
        StubBackend.waitFor(() -> rows == 0 ? activity.findViewById(R.id.in_empty).getVisibility() == View.VISIBLE
                : list(activity).getAdapter().getItemCount() == rows);
        // Idling after the wait runs layout and binding, so rows can be found by position right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's scroll to the list's end; the next page is asked for 100 ms later. */
    static void scrollToEnd(Activity activity) {
        // Scrolling 10000 pixels is far past any page of rows. Idling 200 ms of looper time covers
        // the 100 ms delay before the next page is requested.
        list(activity).scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only works for rows currently on screen.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(Activity activity) throws Exception {
        tap(row(activity, 0));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks an item of the row's popup menu (the list of the latest popup window) by its title. */
    static void pickMenuItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView menu = findList(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // The item is clicked with a null view and the adapter's own id, which is enough
                // for the menu's item listener. Idling lets the chosen action run before
                // returning.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first search over the popup's views. Views that are not groups never enter the
        // loop, and the first ListView found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listShowsTheCouplesMemosPageByPage() throws Exception {
        // Eleven memos are created, m1 to m11, dated 2030-01-11 to 2030-01-21 since the day is 10
        // + i. The first page holds 10 rows.
        for (int i = 1; i <= 11; i++) {
            memoByMate("m" + i, "2030-01-" + (10 + i) + " 08:30");
        }
        MemoireMainActivity screen = openMemos(10).get();
        View first = row(screen, 0);
        // Newest first: m11, dated 2030-01-21, is row 0, and m1 is left for the second page.
        assertEquals("m11", text(first, R.id.note_label_text));
        assertEquals("m11 desc", text(first, R.id.note_content_text));
        assertEquals("2030-01-21 08:30", text(first, R.id.note_last_edit_text));
        // No calendar permission is granted in this test, so every row reads as reminder off.
        assertEquals("提醒已关闭", text(first, R.id.tv_open_close));
        assertEquals(View.GONE, screen.findViewById(R.id.in_empty).getVisibility());

        // A next page that fails drops its loading row and is asked for again by the next scroll.
        StubBackend.post("/stub/fail", new JSONObject().put("path", "/qinglv/alarm/lists").put("times", 1));
        scrollToEnd(screen);
        // The count falling back to 10 shows that the loading row was removed after the failure.
        StubBackend.waitFor(() -> list(screen).getAdapter().getItemCount() == 10);
        // Bringing row 0 back into view returns the list to the top, so the next scroll reaches
        // the end again.
        AlbumTest.row(list(screen), 0);
        scrollToEnd(screen);
        // m1 appearing at position 10 proves the retried second page was appended after the first.
        StubBackend.waitFor(() -> "m1".equals(AlbumTest.text(AlbumTest.row(list(screen), 10), R.id.note_label_text)));
        AlbumTest.row(list(screen), 0); // back at the top, so the next scroll reaches the end again
        scrollToEnd(screen);
        waitForEnd(screen, 11);
    }

    @Test
    public void addingAMemoNeedsATitleAndSharesItWithThePartner() throws Exception {
        // Granted before opening, so tapping iv_new goes straight to the add screen without a
        // permission request.
        grantCalendar();
        ActivityController<MemoireMainActivity> controller = openMemos(0);
        controller.get().findViewById(R.id.iv_new).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MemorieAddActivity.class.getName(), intent.getComponent().getClassName());
        MemorieAddActivity add = Robolectric.buildActivity(MemorieAddActivity.class, intent).setup().get();
        String time = ((TextView) add.findViewById(R.id.tv_time)).getText().toString();
        // The time is preset to a 16-character value in the list's format, as in "2030-01-21
        // 08:30".
        assertEquals(16, time.length());

        add.findViewById(R.id.btn_save).performClick();
        // An empty title is refused locally, before anything is sent.
        assertEquals(add.getString(R.string.memoire_title_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_title)).setText("买花");
        ((EditText) add.findViewById(R.id.et_desc)).setText("纪念日前一天");
        add.findViewById(R.id.btn_save).performClick();
        StubBackend.waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.memoire_save_success), ShadowToast.getTextOfLatestToast());
        // Saved under my session but read with the partner's token, which proves the memo is
        // shared.
        JSONObject saved = memosOfMate().getJSONObject(0);
        assertEquals("买花", saved.getString("title"));
        assertEquals("纪念日前一天", saved.getString("desc"));
        assertEquals(time, saved.getString("time"));

        // Pausing and resuming makes the list reload, and the new memo then appears as its only
        // row.
        controller.pause().resume();
        waitForRows(controller.get(), 1);
        assertEquals("买花", text(row(controller.get(), 0), R.id.note_label_text));
    }

    /** Answers the system's permission screen the activity started last, as the system does. */
    private static void answerPermissions(Activity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Delivers the result the system's permission screen would return, using the platform's
        // request-permission action and extras. The same result is given for both calendar
        // permissions.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", CALENDAR)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void deniedCalendarAccessCanBeAskedAgainBeforeAdding() throws Exception {
        MemoireMainActivity screen = openMemos(0).get();
        screen.findViewById(R.id.iv_new).performClick();
        // Tapping iv_new without calendar access requests it with code 10001 instead of opening
        // the add screen.
        assertEquals(10001, shadowOf(screen).getLastRequestedPermission().requestCode);
        answerPermissions(screen, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未获得相应权限，备忘录功能将无法正常使用，是否继续？", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing in the dialog asks again, this time with request code 100.
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Granting before answering makes later permission checks pass, since the faked result
        // alone does not change the granted state.
        grantCalendar();
        answerPermissions(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(MemorieAddActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingAMemoFromItsRowSavesTheChanges() throws Exception {
        String id = memoByMate("看电影", "2030-02-14 19:00");
        ActivityController<MemoireMainActivity> controller = openMemos(1);
        tapRow(controller.get());
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MemorieEditActivity.class.getName(), intent.getComponent().getClassName());
        MemorieEditActivity edit = Robolectric.buildActivity(MemorieEditActivity.class, intent).setup().get();
        assertEquals(edit.getString(R.string.memoire_edit_title), ((TextView) edit.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals("看电影", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        assertEquals("2030-02-14 19:00", ((TextView) edit.findViewById(R.id.tv_time)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_title)).setText("看两场电影");
        edit.findViewById(R.id.btn_save).performClick();
        StubBackend.waitFor(edit::isFinishing);
        JSONObject saved = memosOfMate().getJSONObject(0);
        // The id is unchanged, so the memo was edited in place and not added as a new one.
        assertEquals(id, saved.getString("id"));
        assertEquals("看两场电影", saved.getString("title"));
        assertEquals("2030-02-14 19:00", saved.getString("time"));
        controller.pause().resume();
        // Polled because the list reloads asynchronously after resume.
        StubBackend.waitFor(() -> text(row(controller.get(), 0), R.id.note_label_text).equals("看两场电影"));
    }

    @Test
    public void savingAMemoThePartnerDeletedMeanwhileShowsWhyAndStays() throws Exception {
        String id = memoByMate("旧的", "2030-03-01 09:00");
        MemoireMainActivity screen = openMemos(1).get();
        tapRow(screen);
        MemorieEditActivity edit = Robolectric.buildActivity(MemorieEditActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The partner deletes the memo after the edit screen has loaded it, so the save goes to a
        // memo that no longer exists.
        StubBackend.post("/qinglv/alarm/delete", new JSONObject().put("token", mate.getString("token")).put("id", id));
        edit.findViewById(R.id.btn_save).performClick();
        StubBackend.waitFor(() -> "备忘录不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void deletingAMemoFromTheRowMenu() throws Exception {
        grantCalendar();
        memoByMate("留着", "2030-04-01 09:00");
        memoByMate("删掉", "2030-04-02 09:00");
        MemoireMainActivity screen = openMemos(2).get();
        // The next delete call gets HTTP 500 once.
        StubBackend.post("/stub/fail", new JSONObject().put("path", "/qinglv/alarm/delete").put("times", 1).put("status_code", 500));
        // Rows are newest first, so row 0 is the memo dated 2030-04-02 and the row to be deleted.
        row(screen, 0).findViewById(R.id.note_more).performClick();
        pickMenuItem("删除");
        StubBackend.waitFor(() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed delete, the progress dialog is closed and both memos still exist on the
        // server.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, memosOfMate().length());

        row(screen, 0).findViewById(R.id.note_more).performClick();
        pickMenuItem("删除");
        waitForRows(screen, 1);
        assertEquals("留着", text(row(screen, 0), R.id.note_label_text));
        assertEquals(1, memosOfMate().length());
        assertEquals("留着", memosOfMate().getJSONObject(0).getString("title"));
    }

    @Test
    public void turningTheCalendarReminderOnAndOff() throws Exception {
        // The provider must exist before the screen opens, so that the rows' reminder state is
        // read from it.
        CalendarProvider calendar = calendar();
        grantCalendar();
        String id = memoByMate("约会", "2030-05-20 18:30");
        MemoireMainActivity screen = openMemos(1).get();
        // Events are titled app name, "[", memo id, "]", then the memo title. For memo id 7 that
        // reads as "<app name>[7]约会", which ties the event to its memo.
        String event = screen.getString(R.string.app_name) + "[" + id + "]约会";
        assertEquals("提醒已关闭", text(row(screen, 0), R.id.tv_open_close));

        row(screen, 0).findViewById(R.id.note_more).performClick();
        pickMenuItem("开启提醒");
        assertEquals("开启提醒成功", ShadowToast.getTextOfLatestToast());
        try (Cursor events = calendar.db.rawQuery("SELECT title, description, dtstart, _id FROM events", null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals(event, events.getString(0));
            assertEquals("约会 desc", events.getString(1));
            // The event starts at the epoch value of the memo's time string.
            assertEquals(TimeUtils.dateToStamp("2030-05-20 18:30"), events.getLong(2));
            // Exactly one reminder row is linked to the new event.
            assertEquals(1, DatabaseUtils.queryNumEntries(calendar.db, "reminders", "event_id=" + events.getLong(3)));
        }
        TextView state = row(screen, 0).findViewById(R.id.tv_open_close);
        assertEquals("已开启提醒", state.getText().toString());
        assertEquals(Color.GREEN, state.getCurrentTextColor());

        row(screen, 0).findViewById(R.id.note_more).performClick();
        pickMenuItem("关闭提醒");
        assertEquals("取消提醒成功", ShadowToast.getTextOfLatestToast());
        // The reminders are gone too, which this provider does by itself when an events/<id> URI
        // is deleted.
        assertEquals(0, DatabaseUtils.queryNumEntries(calendar.db, "events"));
        assertEquals(0, DatabaseUtils.queryNumEntries(calendar.db, "reminders"));
        assertEquals("提醒已关闭", text(row(screen, 0), R.id.tv_open_close));
    }

    @Test
    public void withoutCalendarAccessRowsReadOffAndTheMenuAsksFirst() throws Exception {
        calendar();
        String id = memoByMate("生日", "2030-06-01 00:00");
        MemoireMainActivity screen = openMemos(1).get();
        grantCalendar();
        // An event matching the memo is added directly while access is granted. Access is then
        // denied, to show that rows ignore an existing event they cannot read.
        CalendarReminderUtils.addCalendarEvent(screen,
                screen.getString(R.string.app_name) + "[" + id + "]生日", "", TimeUtils.dateToStamp("2030-06-01 00:00"), 0);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALENDAR);
        // Rebinding makes the rows check permission and the calendar again.
        list(screen).getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提醒已关闭", text(row(screen, 0), R.id.tv_open_close));

        row(screen, 0).findViewById(R.id.note_more).performClick();
        // Without calendar access, the more button requests it with code 10002 and shows no popup.
        assertEquals(10002, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        grantCalendar();
        list(screen).getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // With access back, the same event makes the row read as reminder on, without any tap on
        // the menu.
        assertEquals("已开启提醒", text(row(screen, 0), R.id.tv_open_close));
        row(screen, 0).findViewById(R.id.note_more).performClick();
        pickMenuItem("关闭提醒");
        assertEquals("提醒已关闭", text(row(screen, 0), R.id.tv_open_close));
    }
}
