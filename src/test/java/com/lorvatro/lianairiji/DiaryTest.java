/*
 * Tests the diary screens under Robolectric against `StubBackend`. It covers the two tabs (own
 * entries and the partner's visible ones), paging, writing and editing, read-only viewing, the row
 * menu's pin, unpin and delete, and retrying failed pages. `setUp` pairs two new users and signs
 * in the first. `openDiary` then opens the diary from the home tile and keeps its controller in
 * `diary`, which `tab` and the pause/resume reloads depend on. Entries are written and read
 * straight through the backend with `add` and `stubList`. The list helpers measure and lay out
 * each tab's RecyclerView by hand so that its rows, footer and paging run.
 */
package com.lorvatro.lianairiji;

import static com.lorvatro.lianairiji.StubBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.activity.NoteBookAddActivity;
import com.lorvatro.lianairiji.activity.NoteBookEditActivity;
import com.lorvatro.lianairiji.activity.NoteBookMainTabActivity;
import com.lorvatro.lianairiji.activity.NoteBookOnlyViewActivity;
import com.lorvatro.lianairiji.fragment.NoteBookPrivateFragment;
import com.lorvatro.lianairiji.fragment.NoteBookPublicFragment;
import com.lorvatro.lianairiji.util.entity.NotebookEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
    private JSONObject me;
    private JSONObject mate;
    /**
     * Set only by `openDiary`, so `tab`, `diary.pause()` and the menu helpers fail with
     * `NullPointerException` if it was not called first.
     */
    private ActivityController<NoteBookMainTabActivity> diary;

    @Before
    public void setUp() throws Exception {
        JSONObject[] couple = StubBackend.couple();
        me = couple[0];
        mate = couple[1];
        StubBackend.signIn(me);
    }

    /** Opens the diary from the home tile, as a signed-in, paired user does. */
    private NoteBookMainTabActivity openDiary() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.rl_rijiben).performClick();
        // Opening the home screen can start other activities first; `nextStarted` discards them
        // until it reaches the diary.
        Intent next = nextStarted(home, NoteBookMainTabActivity.class);
        diary = Robolectric.buildActivity(NoteBookMainTabActivity.class, next).setup();
        return diary.get();
    }

    private static Intent nextStarted(android.app.Activity from, Class<?> type) {
        // Drains the recorded starts in order. Non-matching intents are consumed, and if none
        // matches before the queue empties it throws `AssertionError`.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // Returns the first fragment of the type. A tab the `ViewPager` has not created yet is not
        // found.
        for (Fragment f : diary.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    /** The titles of the tab's entries, read off its rows laid out all at once. */
    private static List<String> titles(Fragment tab) {
        RecyclerView rv = list(tab);
        // A 100000 px exact height lays out every row at once, so
        // `findViewHolderForAdapterPosition` returns a holder for each. Rows without
        // `note_label_text`, such as the loading or end row, add no title.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 100000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.note_label_text);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        // Puts the list back to its normal 480×400 size, so the next layout again sees only the
        // first rows.
        layout(tab);
        return titles;
    }

    /** Waits, letting time pass and the list lay out (which pages on when its end shows). */
    private static void waitForTitles(Fragment tab, String... expected) throws Exception {
        try {
            StubBackend.waitFor(() -> {
                // Each check lets 50 ms of virtual time pass, so delayed posts such as the
                // next-page load can run between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                layout(tab);
                return titles(tab).equals(Arrays.asList(expected));
            });
        } catch (AssertionError e) {
            // Reports the titles last seen, keeping the wait's failure as the cause.
            throw new AssertionError("titles " + titles(tab), e);
        }
    }

    private static void layout(Fragment tab) {
        RecyclerView rv = list(tab);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 400);
    }

    /** Scrolls up a little and back down to the end of the tab's list, as a user does to page on. */
    private static void scrollToEnd(Fragment tab) {
        layout(tab);
        AlbumTest.scrollToEnd(list(tab));
    }

    /** Pages on until the tab's last row is the end marker. */
    private static void pageToTheEnd(Fragment tab) throws Exception {
        StubBackend.waitFor(() -> {
            scrollToEnd(tab);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The last adapter position is `getItemCount() - 1`. The end marker is that row when
            // it is a `TextView` whose text is `load_end`; any other last row keeps the wait
            // going.
            RecyclerView.ViewHolder last = list(tab).findViewHolderForAdapterPosition(list(tab).getAdapter().getItemCount() - 1);
            return last != null && tab.getString(R.string.load_end).equals(
                    last.itemView instanceof TextView ? ((TextView) last.itemView).getText().toString() : null);
        });
    }

    /** With the next page failing as `failure` says, scrolling to the end shows the loading row, which goes once the page fails. */
    private static void failNextPage(Fragment tab, JSONObject failure) throws Exception {
        // Lets a reload that opening the tab sent alongside the first answer in before the failure is set.
        Thread.sleep(300);
        // Runs what the sleep let arrive on the main looper before the failure for the next page
        // is set.
        shadowOf(Looper.getMainLooper()).idle();
        layout(tab);
        AlbumTest.failNextPage(list(tab), "/qinglv/diary/lists", failure);
    }

    /** The titles `prefix`+from down to `prefix`+to, newest first as the lists show them. */
    private static String[] newest(String prefix, int from, int to) {
        // For example `newest("d", 11, 2)` gives 10 titles, "d11" at index 0 down to "d2" at index
        // 9. With `from < to` the size is negative and `NegativeArraySizeException` is thrown.
        String[] titles = new String[from - to + 1];
        for (int i = from; i >= to; i--) {
            titles[from - i] = prefix + i;
        }
        return titles;
    }

    private static View row(Fragment tab, int position) {
        layout(tab);
        // Only rows inside the 400 px viewport have a holder; a row beyond it gives
        // `NullPointerException` here.
        return list(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a row once a pending next-page load (100 ms after a scroll) has run. */
    private static void clickRow(Fragment tab, int position) throws Exception {
        // 850 ms of virtual time is well past the 100 ms delay, so no page load lands between
        // finding the row and tapping it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
        tap(row(tab, position));
    }

    /** Taps the row's more button and picks the menu item titled so. */
    private static void menu(Fragment tab, int position, String item) {
        row(tab, position).findViewById(R.id.note_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row's more button shows its menu in a `PopupWindow`, whose content view is searched
        // for the list of items.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findListView(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their `String.valueOf` text, so the label must match exactly.
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // No item view is passed; position and id are both `i`.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private static ListView findListView(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findListView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no `ListView` is found, which makes `menu` fail with `NullPointerException`.
        return null;
    }

    private static String add(JSONObject user, String title, String isPrivate) throws Exception {
        // "1" writes a private entry and "0" a visible one; the new entry's id is read from
        // `data.id` of the reply.
        JSONObject reply = StubBackend.post("/qinglv/diary/add", new JSONObject().put("token", user.getString("token"))
                .put("title", title).put("content", title + " 的内容").put("is_private", isPrivate));
        return reply.getJSONObject("data").getString("id");
    }

    /**
     * Reads page 1 as the backend stores it. The tests use type 1 with a user's token for that
     * user's own entries, and type 2 with the partner's token for what the partner can see.
     */
    private static JSONArray stubList(JSONObject user, int type) throws Exception {
        return StubBackend.post("/qinglv/diary/lists", new JSONObject().put("token", user.getString("token"))
                .put("page", 1).put("type", type)).getJSONObject("data").getJSONArray("data");
    }

    @Test
    public void tabsShowMyEntriesPagedAndThePartnersVisibleOnes() throws Exception {
        NoteBookMainTabActivity activity = openDiary();
        SlidingTabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("我的日记", tabs.getTitleView(0).getText().toString());
        assertEquals("TA的日记", tabs.getTitleView(1).getText().toString());
        NoteBookPublicFragment mine = tab(NoteBookPublicFragment.class);
        StubBackend.waitFor(() -> mine.getView().findViewById(R.id.in_empty).getVisibility() == View.VISIBLE);

        for (int i = 1; i <= 11; i++) {
            // Even-numbered entries are private, so d11, the newest, is visible.
            add(me, "d" + i, i % 2 == 0 ? "1" : "0");
        }
        add(mate, "看得见", "0");
        add(mate, "悄悄话", "1");
        mine.onRefresh();
        // The first page holds only the 10 newest entries; d1 arrives with the next page.
        waitForTitles(mine, "d11", "d10", "d9", "d8", "d7", "d6", "d5", "d4", "d3", "d2");
        assertEquals(View.GONE, mine.getView().findViewById(R.id.in_empty).getVisibility());
        TextView time = row(mine, 0).findViewById(R.id.note_last_edit_text);
        // Row 0 is d11, written as "0", so its caption ends with the partner-can-see text.
        assertTrue(time.getText().toString().endsWith("对象可看"));

        // Scrolling down shows the loading row, then the last entry and the end marker.
        pageToTheEnd(mine);
        assertEquals(Arrays.asList("d11", "d10", "d9", "d8", "d7", "d6", "d5", "d4", "d3", "d2", "d1"), titles(mine));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Of the partner's two entries only the visible one shows; the private one does not.
        waitForTitles(tab(NoteBookPrivateFragment.class), "看得见");
    }

    @Test
    public void writingSavesWithThePrivacyBoxAndRefusesEmptyFields() throws Exception {
        NoteBookMainTabActivity activity = openDiary();
        activity.findViewById(R.id.iv_new).performClick();
        Intent write = nextStarted(activity, NoteBookAddActivity.class);
        NoteBookAddActivity add = Robolectric.buildActivity(NoteBookAddActivity.class, write).setup().get();
        TextView title = add.findViewById(R.id.label_edit_text);
        TextView content = add.findViewById(R.id.content_edit_text);
        View save = add.findViewById(R.id.rl_container);
        // The title starts out filled with text that begins with "[".
        assertTrue(title.getText().toString().startsWith("["));
        // Save stays hidden until content is typed.
        assertEquals(View.GONE, save.getVisibility());

        content.setText("今天去看了海");
        assertEquals(View.VISIBLE, save.getVisibility());
        // A title of only spaces is refused as empty, and so is content of only spaces below.
        title.setText("  ");
        save.performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        title.setText("看海");
        content.setText(" ");
        save.performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the backend.
        assertEquals(0, stubList(me, 1).length());

        content.setText("今天去看了海");
        ((CheckBox) add.findViewById(R.id.cb_status)).setChecked(false);
        save.performClick();
        StubBackend.waitFor(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = stubList(me, 1).getJSONObject(0);
        assertEquals("看海", saved.getString("title"));
        assertEquals("1", saved.getString("is_private"));
        assertEquals(0, stubList(mate, 2).length());

        // Back after typing offers to save; OK saves a visible entry and leaves.
        NoteBookAddActivity second = Robolectric.buildActivity(NoteBookAddActivity.class, write).setup().get();
        ((TextView) second.findViewById(R.id.content_edit_text)).setText("晚上吃了火锅");
        second.findViewById(R.id.iv_left).performClick();
        assertFalse(second.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.not_save_note_leave_tip), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.waitFor(second::isFinishing);
        assertEquals("晚上吃了火锅", stubList(mate, 2).getJSONObject(0).getString("content"));

        // Pausing and resuming makes the list reload. The entry just saved comes first, so "看海" is
        // second.
        diary.pause().resume();
        NoteBookPublicFragment mine = tab(NoteBookPublicFragment.class);
        StubBackend.waitFor(() -> titles(mine).size() >= 2 && titles(mine).get(1).equals("看海"));
    }

    @Test
    public void editingFromTheRowSavesAndTheMenuOffersIt() throws Exception {
        String id = add(me, "旧标题", "0");
        openDiary();
        NoteBookPublicFragment mine = tab(NoteBookPublicFragment.class);
        StubBackend.waitFor(() -> titles(mine).contains("旧标题"));

        clickRow(mine, 0);
        Intent open = nextStarted(diary.get(), NoteBookEditActivity.class);
        NoteBookEditActivity edit = Robolectric.buildActivity(NoteBookEditActivity.class, open).setup().get();
        TextView title = edit.findViewById(R.id.label_edit_text);
        assertEquals("旧标题", title.getText().toString());
        // The entry was written visible ("0"), so the box opens checked; save stays hidden until
        // something changes.
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_status)).isChecked());
        assertEquals(View.GONE, edit.findViewById(R.id.rl_container).getVisibility());
        title.setText("新标题");
        ((CheckBox) edit.findViewById(R.id.cb_status)).setChecked(false);
        edit.findViewById(R.id.rl_container).performClick();
        StubBackend.waitFor(edit::isFinishing);
        JSONObject saved = stubList(me, 1).getJSONObject(0);
        assertEquals(id, saved.getString("id"));
        assertEquals("新标题", saved.getString("title"));
        assertEquals("1", saved.getString("is_private"));

        diary.pause().resume();
        waitForTitles(mine, "新标题");
        menu(mine, 0, "编辑");
        Intent fromMenu = nextStarted(diary.get(), NoteBookEditActivity.class);
        // The menu's edit passes the entry as the serializable "obj" extra, carrying the title as
        // saved.
        assertEquals("新标题", ((NotebookEntity) fromMenu.getSerializableExtra("obj")).getTitle());
    }

    @Test
    public void partnersEntryOpensReadOnly() throws Exception {
        add(mate, "TA写的", "0");
        NoteBookMainTabActivity activity = openDiary();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        NoteBookPrivateFragment theirs = tab(NoteBookPrivateFragment.class);
        StubBackend.waitFor(() -> titles(theirs).contains("TA写的"));
        // The partner's rows hide their more button, so they offer no menu.
        assertEquals(View.INVISIBLE, row(theirs, 0).findViewById(R.id.note_more).getVisibility());

        clickRow(theirs, 0);
        Intent open = nextStarted(activity, NoteBookOnlyViewActivity.class);
        NoteBookOnlyViewActivity view = Robolectric.buildActivity(NoteBookOnlyViewActivity.class, open).setup().get();
        assertEquals("TA写的", ((TextView) view.findViewById(R.id.label_edit_text)).getText().toString());
        assertEquals("TA写的 的内容", ((TextView) view.findViewById(R.id.content_edit_text)).getText().toString());
        assertEquals(view.getString(R.string.view_notebook), ((TextView) view.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.rl_container).getVisibility());
        view.findViewById(R.id.iv_left).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void aFailedOrRefusedNextPageIsAskedForAgain() throws Exception {
        for (int i = 1; i <= 11; i++) {
            add(me, "d" + i, "0");
        }
        NoteBookMainTabActivity activity = openDiary();
        NoteBookPublicFragment mine = tab(NoteBookPublicFragment.class);
        waitForTitles(mine, newest("d", 11, 2));
        // The first failure is an empty answer and the second a refusal with status 500, which
        // shows the "refused" toast. After both, paging on still reaches the end with d1.
        failNextPage(mine, new JSONObject());
        failNextPage(mine, new JSONObject().put("status_code", 500));
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
        pageToTheEnd(mine);
        assertEquals(Arrays.asList(newest("d", 11, 1)), titles(mine));

        // Written now, so the list shows them only once the tab's own reloads have answered.
        for (int i = 1; i <= 11; i++) {
            add(mate, "t" + i, "0");
        }
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        NoteBookPrivateFragment theirs = tab(NoteBookPrivateFragment.class);
        waitForTitles(theirs, newest("t", 11, 2));
        failNextPage(theirs, new JSONObject());
        pageToTheEnd(theirs);
        assertEquals(Arrays.asList(newest("t", 11, 1)), titles(theirs));
    }

    @Test
    public void pinUnpinAndDeleteFromTheRowMenu() throws Exception {
        add(me, "a", "0");
        add(me, "b", "0");
        add(me, "c", "0");
        openDiary();
        NoteBookPublicFragment mine = tab(NoteBookPublicFragment.class);
        waitForTitles(mine, "c", "b", "a");
        // No row is pinned yet.
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.blv_top).getVisibility());

        // Pinning "a" at position 2 moves it to the top, so the order becomes a, c, b.
        menu(mine, 2, "置顶");
        waitForTitles(mine, "a", "c", "b");
        assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.blv_top).getVisibility());

        // With the backend down the pin fails quietly: the dialog closes and the order stays.
        StubBackend.post("/stub/fail", new JSONObject().put("path", "/qinglv/diary/top"));
        menu(mine, 2, "置顶");
        StubBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("a", "c", "b"), titles(mine));

        // Unpinning "a" puts it back in date order, c, b, a. Deleting "c" then leaves b, a, and
        // the backend holds 2 entries.
        menu(mine, 0, "取消置顶");
        waitForTitles(mine, "c", "b", "a");
        menu(mine, 0, "删除");
        waitForTitles(mine, "b", "a");
        assertEquals(2, stubList(me, 1).length());
    }
}
