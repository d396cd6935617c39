/*
 * Checks the anniversary screens under Robolectric against StubBackend. The partner's account
 * seeds days through the stub, while the app, signed in as the other member of the couple, opens
 * the list from the home tab and adds, edits and deletes days through its screens. Each test then
 * reads the stub back as the partner, so a change is seen as shared. Row, list and menu helpers
 * come from MemoTest and AlbumTest. Coming back to the list is acted out by pause then resume,
 * after which the tests expect it to hold fresh data.
 */
package com.lorvatro.lianairiji;

import static com.lorvatro.lianairiji.MemoTest.list;
import static com.lorvatro.lianairiji.MemoTest.waitForEnd;
import static com.lorvatro.lianairiji.MemoTest.waitForRows;
import static com.lorvatro.lianairiji.MemoTest.scrollToEnd;
import static com.lorvatro.lianairiji.MemoTest.row;
import static com.lorvatro.lianairiji.MemoTest.tapRow;
import static com.lorvatro.lianairiji.MemoTest.text;
import static com.lorvatro.lianairiji.MemoTest.pickMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvatro.lianairiji.activity.JiNianRiAddActivity;
import com.lorvatro.lianairiji.activity.JiNianRiEditActivity;
import com.lorvatro.lianairiji.activity.JiNianRiMainActivity;
import com.lorvatro.lianairiji.activity.NewMainActivity;
import com.lorvatro.lianairiji.util.entity.JiNianRiEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AnniversaryTest {
    /**
     * Only the partner's account is kept: every check of stored data in these tests reads through
     * mate's token.
     */
    private JSONObject mate;

    @Before
    public void setUp() throws Exception {
        JSONObject[] couple = StubBackend.couple();
        mate = couple[1];
        StubBackend.signIn(couple[0]);
    }

    /** An anniversary the partner adds on their phone; its id. */
    private String dayByMate(String title, LocalDate date) throws Exception {
        // date.toString() gives the ISO form, e.g. 2025-02-01, the same text the screens show
        // back.
        return StubBackend.post("/qinglv/specialdays/add", new JSONObject().put("token", mate.getString("token"))
                .put("title", title).put("date", date.toString())).getJSONObject("data").getString("id");
    }

    /**
     * Reads only page 1, enough for the one or two days each check looks at.
     */
    private JSONArray daysOfMate() throws Exception {
        return StubBackend.post("/qinglv/specialdays/lists", new JSONObject().put("token", mate.getString("token"))
                .put("page", 1)).getJSONObject("data").getJSONArray("data");
    }

    /** Taps the home tile rl_jirinian and opens the screen it starts, waiting for `rows` rows. */
    private ActivityController<JiNianRiMainActivity> openDays(int rows) throws Exception {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The fragment in R.id.container is the home tab; its rl_jirinian tile starts the list
        // screen.
        home.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.rl_jirinian).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(JiNianRiMainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<JiNianRiMainActivity> controller = Robolectric.buildActivity(JiNianRiMainActivity.class, intent).setup();
        // Waits for the requested row count so each test starts from a loaded list.
        waitForRows(controller.get(), rows);
        return controller;
    }

    @Test
    public void listCountsTheDaysLeftOrSince() throws Exception {
        LocalDate today = LocalDate.now();
        // One day 100 days back and one 12 ahead; the upcoming one is listed first.
        dayByMate("在一起", today.minusDays(100));
        dayByMate("她的生日", today.plusDays(12));
        JiNianRiMainActivity screen = openDays(2).get();
        View birthday = row(screen, 0);
        assertEquals("她的生日", text(birthday, R.id.note_label_text));
        assertEquals(today.plusDays(12).toString(), text(birthday, R.id.note_content_text));
        assertEquals("还有", text(birthday, R.id.tv_type));
        // The upcoming day shows 还有 with the days left, e.g. plusDays(12) gives 12; the past one
        // shows 经历 with the days since.
        assertEquals("12", text(birthday, R.id.tv_open_close));
        assertEquals("经历", text(row(screen, 1), R.id.tv_type));
        assertEquals("100", text(row(screen, 1), R.id.tv_open_close));
    }

    @Test
    public void addingOneNeedsANameAndADate() throws Exception {
        ActivityController<JiNianRiMainActivity> controller = openDays(0);
        controller.get().findViewById(R.id.iv_new).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(JiNianRiAddActivity.class.getName(), intent.getComponent().getClassName());
        JiNianRiAddActivity add = Robolectric.buildActivity(JiNianRiAddActivity.class, intent).setup().get();

        // Saving with no name, then with a name but no date, each gives a toast and the screen
        // stays.
        add.findViewById(R.id.btn_edit_save).performClick();
        assertEquals("请填写事件名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_eventname)).setText("第一次旅行");
        add.findViewById(R.id.btn_edit_save).performClick();
        assertEquals("请填写事件日期", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.tv_event_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field reads 2024-05-03.
        picker.updateDate(2024, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the picker's callback writes the chosen date into the field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-05-03", ((TextView) add.findViewById(R.id.tv_event_date)).getText().toString());
        add.findViewById(R.id.btn_edit_save).performClick();
        StubBackend.waitFor(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Read as mate, the day added through the app is listed for the partner too.
        JSONObject saved = daysOfMate().getJSONObject(0);
        assertEquals("第一次旅行", saved.getString("title"));
        assertEquals("2024-05-03", saved.getString("date"));

        // The list reloads on resume, as the row check below shows.
        controller.pause().resume();
        waitForRows(controller.get(), 1);
        assertEquals("第一次旅行", text(row(controller.get(), 0), R.id.note_label_text));
    }

    @Test
    public void editingOneFromItsRowOrTheRowMenu() throws Exception {
        String id = dayByMate("见家长", LocalDate.of(2025, 2, 1));
        ActivityController<JiNianRiMainActivity> controller = openDays(1);
        JiNianRiMainActivity screen = controller.get();
        row(screen, 0).findViewById(R.id.note_more).performClick();
        // The more menu's 编辑 item starts the edit screen with the day as a serialized
        // JiNianRiEntity under obj.
        pickMenuItem("编辑");
        Intent fromMenu = shadowOf(screen).getNextStartedActivity();
        assertEquals(JiNianRiEditActivity.class.getName(), fromMenu.getComponent().getClassName());
        assertEquals(id, ((JiNianRiEntity) fromMenu.getSerializableExtra("obj")).getId());

        // Tapping the row starts the edit screen too; the menu's intent was already removed, so
        // the next started intent is this tap's.
        tapRow(screen);
        JiNianRiEditActivity edit = Robolectric.buildActivity(JiNianRiEditActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(edit.getString(R.string.edit_jinianri), ((TextView) edit.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals("2025-02-01", ((TextView) edit.findViewById(R.id.tv_event_date)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_eventname)).setText("第一次见家长");
        edit.findViewById(R.id.btn_edit_save).performClick();
        StubBackend.waitFor(edit::isFinishing);
        JSONObject saved = daysOfMate().getJSONObject(0);
        assertEquals(id, saved.getString("id"));
        assertEquals("第一次见家长", saved.getString("title"));
        // The save keeps the same id and date and changes only the title.
        assertEquals("2025-02-01", saved.getString("date"));

        controller.pause().resume();
        StubBackend.waitFor(() -> text(row(screen, 0), R.id.note_label_text).equals("第一次见家长"));
    }

    @Test
    public void savingOneThePartnerDeletedMeanwhileShowsWhyAndStays() throws Exception {
        String id = dayByMate("旧的", LocalDate.of(2025, 3, 1));
        JiNianRiMainActivity screen = openDays(1).get();
        tapRow(screen);
        JiNianRiEditActivity edit = Robolectric.buildActivity(JiNianRiEditActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The partner deletes the day after the edit screen opened, so the save targets an id the
        // stub no longer has.
        StubBackend.post("/qinglv/specialdays/delete", new JSONObject().put("token", mate.getString("token")).put("id", id));
        edit.findViewById(R.id.btn_edit_save).performClick();
        StubBackend.waitFor(() -> "纪念日不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The stub's message is shown and the screen stays open instead of finishing.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void deletingOneFromTheRowMenu() throws Exception {
        dayByMate("留着", LocalDate.of(2025, 4, 1));
        dayByMate("删掉", LocalDate.of(2025, 4, 2));
        JiNianRiMainActivity screen = openDays(2).get();
        row(screen, 0).findViewById(R.id.note_more).performClick();
        // Row 0 is 删掉 here, so deleting it leaves 留着 alone in both the list and the stub.
        pickMenuItem("删除");
        waitForRows(screen, 1);
        assertEquals("留着", text(row(screen, 0), R.id.note_label_text));
        assertEquals(1, daysOfMate().length());
    }

    @Test
    public void loadMoreAndPullToRefreshLoadTheList() throws Exception {
        for (int i = 1; i <= 11; i++) {
            dayByMate("d" + i, LocalDate.of(2025, 1, i));
        }
        JiNianRiMainActivity screen = openDays(10).get();
        // A next page that fails drops its loading row and is asked for again by the next scroll.
        StubBackend.post("/stub/fail", new JSONObject().put("path", "/qinglv/specialdays/lists").put("times", 1));
        scrollToEnd(screen);
        // The loading row is dropped and the list is back to its 10 days.
        StubBackend.waitFor(() -> list(screen).getAdapter().getItemCount() == 10);
        AlbumTest.row(list(screen), 0);
        scrollToEnd(screen);
        // Dates run from Jan 1 to Jan 11 and d1 is shown last, so the retried page puts it at
        // position 10.
        StubBackend.waitFor(() -> "d1".equals(AlbumTest.text(AlbumTest.row(list(screen), 10), R.id.note_label_text)));
        AlbumTest.row(list(screen), 0); // back at the top, so the next scroll reaches the end again
        scrollToEnd(screen);
        // All 11 days are now loaded, with the end reached.
        waitForEnd(screen, 11);

        dayByMate("d12", LocalDate.of(2025, 1, 12));
        // A refresh reloads from page one, so the new d12 heads the list and only the first 10
        // days remain.
        screen.onRefresh();
        StubBackend.waitFor(() -> "d12".equals(AlbumTest.text(AlbumTest.row(list(screen), 0), R.id.note_label_text)));
        assertEquals(10, list(screen).getAdapter().getItemCount());
    }
}
