/*
 * Robolectric tests of the LittleThing100 screens, where a couple keeps a shared list of things
 * and checks each one in with a description, date, city and photo. Things are created and checked
 * in directly on the stub with newThing and checkIn; the screens are then opened from the main
 * screen through AlbumTest's helpers. After the app saves something, things reads the stub's list
 * back to confirm it. A thing made by either partner shows in the signed-in user's list, so
 * several tests create it as mate and act on it as me.
 */
package com.lorvatro.lianairiji;

import static com.lorvatro.lianairiji.AlbumTest.confirm;
import static com.lorvatro.lianairiji.AlbumTest.list;
import static com.lorvatro.lianairiji.AlbumTest.open;
import static com.lorvatro.lianairiji.AlbumTest.openFromHome;
import static com.lorvatro.lianairiji.AlbumTest.row;
import static com.lorvatro.lianairiji.AlbumTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvatro.lianairiji.activity.LittleThing100Activity;
import com.lorvatro.lianairiji.activity.LittleThing100DaKaActivity;
import com.lorvatro.lianairiji.activity.LittleThing100ViewAndEditDaKaActivity;
import com.lorvatro.lianairiji.activity.SingleImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LittleThingTest {
    /**
     * A fresh couple for each test; setUp signs in me.
     */
    private JSONObject me, mate;

    @Before
    public void setUp() throws Exception {
        JSONObject[] pair = StubBackend.couple();
        me = pair[0];
        mate = pair[1];
        StubBackend.signIn(me);
        AlbumTest.startWithOss();
    }

    /**
     * Returns the new thing's id from the reply's data.
     */
    private String newThing(JSONObject user, String title) throws Exception {
        return StubBackend.post("/qinglv/lovelists/addcat", new JSONObject().put("token", user.getString("token"))
                .put("title", title)).getJSONObject("data").getString("id");
    }

    /**
     * Uses a fixed description, date and city and an uploaded image; viewingADoneThingAndItsImage
     * reads these same values back. The status check makes a failed setup stop here.
     */
    private void checkIn(JSONObject user, String thing) throws Exception {
        JSONObject reply = StubBackend.post("/qinglv/lovelists/daka", new JSONObject().put("token", user.getString("token"))
                .put("list_id", thing).put("desc", "一起看了海").put("date", "2026-05-20").put("city_name", "浙江省宁波市")
                .put("city_code", "330200").put("img", AlbumTest.uploadObject("sea.png")));
        assertEquals(200, reply.getInt("status_code"));
    }

    /**
     * As these tests use it, "1" lists checked-in things and "2" new ones; "0" is checked empty
     * once both kinds are deleted.
     */
    private JSONArray things(String type) throws Exception {
        return StubBackend.post("/qinglv/lovelists/lists", new JSONObject().put("token", me.getString("token"))
                .put("type", type)).getJSONArray("data");
    }

    private String titleAt(RecyclerView rv, int position) {
        return text(row(rv, position), R.id.tv_title);
    }

    /** Answers the picker the screen has just started with a photo file whose name has no extension. */
    private static void pickImageWithoutExtension(Activity a) throws Exception {
        // The file is named IMG_0001 with no extension but holds PNG bytes, so it is still an
        // image.
        File photo = Files.createTempDirectory("DCIM").resolve("IMG_0001").toFile();
        Files.write(photo.toPath(), AlbumTest.PNG);
        Intent picker = shadowOf(a).getNextStartedActivity();
        // Answers the picker with RESULT_OK and the file's Uri as the data, as a gallery app
        // would.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void theListIsFilteredByStatus() throws Exception {
        // One checked-in thing from the partner and one open thing from me give a list of two.
        checkIn(mate, newThing(mate, "一起看海"));
        newThing(me, "一起爬山");
        LittleThing100Activity screen = openFromHome(R.id.rl_little_thing100, LittleThing100Activity.class).get();
        RecyclerView rv = list(screen, 2);
        // The checked-in thing is row 0 with its status mark hidden, and the open thing shows the
        // mark.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_status).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.iv_status).getVisibility());

        screen.findViewById(R.id.ll_mul_options).performClick();
        screen.onPopupMenuClick(R.id.status_undo); // the status menu's item, as tapped
        // The undo filter leaves only the open thing, and the tab's label changes to that status's
        // name.
        StubBackend.waitFor(() -> rv.getAdapter().getItemCount() == 1 && "一起爬山".equals(titleAt(rv, 0)));
        assertEquals(screen.getString(R.string.status_undo), text(screen.getWindow().getDecorView(), R.id.tv_tab_name));

        screen.findViewById(R.id.ll_mul_options).performClick();
        // The success filter leaves only the checked-in thing.
        screen.onPopupMenuClick(R.id.status_success);
        StubBackend.waitFor(() -> rv.getAdapter().getItemCount() == 1 && "一起看海".equals(titleAt(rv, 0)));
    }

    @Test
    public void aFilterWithoutThingsEmptiesTheList() throws Exception {
        newThing(me, "一起爬山");
        LittleThing100Activity screen = openFromHome(R.id.rl_little_thing100, LittleThing100Activity.class).get();
        RecyclerView rv = list(screen, 1);
        screen.findViewById(R.id.ll_mul_options).performClick();
        // The only thing is open, so the success filter leaves nothing and the empty view shows.
        screen.onPopupMenuClick(R.id.status_success);
        StubBackend.waitFor(() -> screen.findViewById(R.id.in_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, AlbumTest.rowsOnScreen(rv));
    }

    @Test
    public void addingAThing() throws Exception {
        LittleThing100Activity screen = openFromHome(R.id.rl_little_thing100, LittleThing100Activity.class).get();
        // A new couple has no things, so the list starts on the empty view.
        StubBackend.waitFor(() -> screen.findViewById(R.id.in_empty).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.iv_new).performClick();
        // A title of spaces counts as empty, is refused with a toast and creates nothing; the
        // final count of 1 shows only the second title was saved.
        AlbumTest.typeAndOk("  ");
        assertEquals("清单名称不能为空", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_new).performClick();
        AlbumTest.typeAndOk("一起做饭");
        RecyclerView rv = list(screen, 1);
        StubBackend.waitFor(() -> "一起做饭".equals(titleAt(rv, 0)));
        assertEquals(1, things("2").length());
    }

    @Test
    public void checkingInWithDateCityAndPhoto() throws Exception {
        newThing(me, "一起看日出");
        // The controller is kept so the list screen can be paused and resumed after the check-in.
        ActivityController<LittleThing100Activity> controller = openFromHome(R.id.rl_little_thing100, LittleThing100Activity.class);
        RecyclerView rv = list(controller.get(), 1);
        row(rv, 0).performClick();
        // Tapping an open thing opens the check-in screen, titled with the thing's name.
        LittleThing100DaKaActivity daka = open(controller.get(), LittleThing100DaKaActivity.class).get();
        assertEquals("一起看日出", text(daka.getWindow().getDecorView(), R.id.tv_base_title));

        ((EditText) daka.findViewById(R.id.et_eventname)).setText("凌晨四点出发");
        daka.findViewById(R.id.ll_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based here, so 4 is May and the screen shows 2026-05-01.
        date.updateDate(2026, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-05-01", text(daka.getWindow().getDecorView(), R.id.tv_event_date));
        daka.findViewById(R.id.ll_address).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 江苏省 常州市
        // Province and city are joined with no space between them.
        assertEquals("江苏省常州市", text(daka.getWindow().getDecorView(), R.id.tv_event_address));
        daka.findViewById(R.id.ll_select_image).performClick();
        pickImageWithoutExtension(daka);
        // The photo is uploaded as soon as it is picked, and the save below sends its address.
        StubBackend.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        daka.findViewById(R.id.btn_edit_save).performClick();
        StubBackend.waitFor(daka::isFinishing);
        JSONObject done = things("1").getJSONObject(0);
        assertEquals("一起看日出", done.getString("title"));
        // The saved image is a URL on the stub, under its start address plus /lianairiji/upload/.
        assertTrue(done.getString("img").startsWith(StubBackend.start() + "/lianairiji/upload/"));

        // Pausing and resuming makes the list reload, and the row may be missing until it does,
        // hence the null check.
        controller.pause().resume();
        StubBackend.waitFor(() -> row(rv, 0) != null
                && row(rv, 0).findViewById(R.id.iv_status).getVisibility() == View.GONE);
    }

    @Test
    public void checkingInNeedsDescriptionDateCityAndPhoto() throws Exception {
        newThing(me, "一起看日出");
        LittleThing100Activity screen = openFromHome(R.id.rl_little_thing100, LittleThing100Activity.class).get();
        row(list(screen, 1), 0).performClick();
        LittleThing100DaKaActivity daka = open(screen, LittleThing100DaKaActivity.class).get();
        View save = daka.findViewById(R.id.btn_edit_save);
        // The checks run in a fixed order (description, date, city, photo), so each save fills one
        // more field to reach the next message.
        save.performClick();
        assertEquals(daka.getString(R.string.must_input_little_thing_remark), ShadowToast.getTextOfLatestToast());
        ((EditText) daka.findViewById(R.id.et_eventname)).setText("凌晨四点出发");
        ((TextView) daka.findViewById(R.id.tv_event_date)).setText("");
        save.performClick();
        assertEquals(daka.getString(R.string.must_input_little_thing_date), ShadowToast.getTextOfLatestToast());
        ((TextView) daka.findViewById(R.id.tv_event_date)).setText("2026-05-01");
        save.performClick();
        assertEquals(daka.getString(R.string.must_input_little_thing_address), ShadowToast.getTextOfLatestToast());
        daka.findViewById(R.id.ll_address).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        save.performClick();
        assertEquals(daka.getString(R.string.must_input_little_thing_url), ShadowToast.getTextOfLatestToast());
        // Every refused save keeps the screen open and leaves no checked-in thing on the stub.
        assertTrue(!daka.isFinishing() && things("1").length() == 0);
    }

    @Test
    public void viewingADoneThingAndItsImage() throws Exception {
        checkIn(mate, newThing(mate, "一起看海"));
        LittleThing100Activity screen = openFromHome(R.id.rl_little_thing100, LittleThing100Activity.class).get();
        row(list(screen, 1), 0).performClick();
        // A checked-in thing opens the view-and-edit screen instead of the check-in screen.
        LittleThing100ViewAndEditDaKaActivity view = open(screen, LittleThing100ViewAndEditDaKaActivity.class).get();
        View root = view.getWindow().getDecorView();
        // The detail loads from the stub, so the fields are checked only after the description
        // arrives.
        StubBackend.waitFor(() -> "一起看了海".equals(text(root, R.id.et_eventname)));
        assertEquals("2026-05-20", text(root, R.id.tv_event_date));
        assertEquals("浙江省宁波市", text(root, R.id.tv_event_address));
        // The screen opens in view mode, with saving hidden.
        assertEquals(View.GONE, view.findViewById(R.id.btn_edit_save).getVisibility());

        view.findViewById(R.id.ll_select_image).performClick();
        SingleImageActivity image = open(view, SingleImageActivity.class).get();
        // The image screen gets the stub's image URL as the "url" extra and shows it as a single
        // page.
        assertEquals(things("1").getJSONObject(0).getString("img"), image.getIntent().getStringExtra("url"));
        assertEquals(1, ((ViewPager) image.findViewById(R.id.vp)).getAdapter().getCount());
    }

    @Test
    public void editingADoneThing() throws Exception {
        String thing = newThing(mate, "一起看海");
        checkIn(mate, thing);
        LittleThing100Activity screen = openFromHome(R.id.rl_little_thing100, LittleThing100Activity.class).get();
        row(list(screen, 1), 0).performClick();
        LittleThing100ViewAndEditDaKaActivity view = open(screen, LittleThing100ViewAndEditDaKaActivity.class).get();
        View root = view.getWindow().getDecorView();
        StubBackend.waitFor(() -> "一起看了海".equals(text(root, R.id.et_eventname)));
        // Editing is offered to me even though the partner made the check-in.
        View edit = view.findViewById(R.id.rl_edit_container);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        // Tapping edit switches to edit mode and shows the save button.
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_edit_save).getVisibility());
        ((EditText) view.findViewById(R.id.et_eventname)).setText("又去看了海");
        view.findViewById(R.id.ll_address).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 江苏省 常州市
        view.findViewById(R.id.btn_edit_save).performClick();
        StubBackend.waitFor(view::isFinishing);
        // Reads the saved check-in back as me, by the thing's id.
        JSONObject saved = StubBackend.post("/qinglv/lovelists/dakaDetail", new JSONObject()
                .put("token", me.getString("token")).put("list_id", thing)).getJSONObject("data");
        assertEquals("又去看了海", saved.getString("desc"));
        assertEquals("江苏省常州市", saved.getString("city_name"));
    }

    @Test
    public void deletingAThingFromEitherScreen() throws Exception {
        checkIn(mate, newThing(mate, "一起看海"));
        newThing(me, "一起爬山");
        LittleThing100Activity screen = openFromHome(R.id.rl_little_thing100, LittleThing100Activity.class).get();
        RecyclerView rv = list(screen, 2);

        // Row 1 is the open thing, which opens the check-in screen; confirm answers the delete
        // dialog.
        row(rv, 1).performClick();
        LittleThing100DaKaActivity daka = open(screen, LittleThing100DaKaActivity.class).get();
        daka.findViewById(R.id.btn_delete).performClick();
        confirm();
        StubBackend.waitFor(daka::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Row 0 is still the checked-in thing, which is deleted from the view-and-edit screen.
        row(rv, 0).performClick();
        LittleThing100ViewAndEditDaKaActivity view = open(screen, LittleThing100ViewAndEditDaKaActivity.class).get();
        view.findViewById(R.id.btn_delete).performClick();
        confirm();
        StubBackend.waitFor(view::isFinishing);
        // Both things are gone from the stub.
        assertEquals(0, things("0").length());
    }
}
