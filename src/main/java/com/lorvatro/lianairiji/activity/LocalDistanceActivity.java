/*
 * Shows where the partner last was, how far this device is from there, and a list of the partner's
 * positions for one day. onCreate starts two requests at once and counts them in pending, so the
 * shared progress dialog closes only after both replies. changeDay reloads just the list, and
 * listLoading blocks it until the current list returns. onSuccess fills taLatLng and the address
 * views or rebuilds positionItems. showDistance recomputes the distance whenever the partner
 * position or the location permission changes, and background location is asked for only after
 * foreground access is held.
 */
package com.lorvatro.lianairiji.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The partner's last position (/qinglv/position/lastPosition), the distance between it and this
 * device's last known position, and the partner's positions over one day (/qinglv/position/lists),
 * today by default, as a plain text list.
 */
public class LocalDistanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the two permission prompts; only the foreground one triggers work in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 301;
    private static final int PERMISSION_REQUEST_BACKGROUND_LOCATION = 302;

    private View rl_left_back;
    private TextView tv_base_title;
    private TextView tv_ta_address, tv_ta_time, tv_distance, tv_date, tv_positions_empty;
    private Button btn_prev_day, btn_next_day;
    private ListView lv_positions;
    private ArrayAdapter<String> positionsAdapter;
    /**
     * Backing list of positionsAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter must keep this same list object.
     */
    private final List<String> positionItems = new ArrayList<String>();

    private SharedPreferencesSettings sps;

    /** The day whose positions are listed, as yyyy-MM-dd. */
    private String day;
    /** The partner's last coordinates, or null until the reply holds a position. */
    private double[] taLatLng;
    /** Requests still out, so the progress dialog closes after the last one. */
    private int pending = 0;
    /** True while a day's list is loading; the day cannot change until it returns. */
    private boolean listLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_distance);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.couple_distance_title));

        tv_ta_address = (TextView) findViewById(R.id.tv_ta_address);
        tv_ta_time = (TextView) findViewById(R.id.tv_ta_time);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_positions_empty = (TextView) findViewById(R.id.tv_positions_empty);
        btn_prev_day = (Button) findViewById(R.id.btn_prev_day);
        btn_prev_day.setOnClickListener(this);
        btn_next_day = (Button) findViewById(R.id.btn_next_day);
        btn_next_day.setOnClickListener(this);

        lv_positions = (ListView) findViewById(R.id.lv_positions);
        positionsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, positionItems);
        lv_positions.setAdapter(positionsAdapter);
        lv_positions.setEmptyView(tv_positions_empty);

        // Starts on today, so updateNextDayButton disables the next-day button at first.
        day = TimeUtils.getCurrentDate();
        tv_date.setText(day);
        updateNextDayButton();
        // Runs before any reply, so until the partner position arrives it shows either the
        // no-permission text or the unknown text.
        showDistance();

        // Either fine or coarse is enough to skip the prompt; the user's answer arrives in
        // onRequestPermissionsResult.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_LOCATION);
        } else {
            requestBackgroundLocation();
        }

        DialogMaker.showProgressDialog(this, getString(R.string.text_load), true);
        // Both requests below are counted before either starts, so whichever reply comes first
        // cannot close the dialog.
        pending = 2;
        // Blocks day changes until the first list reply arrives.
        listLoading = true;
        request(SealHttpAction.REQUEST_CODE_getTALastPosition);
        request(SealHttpAction.REQUEST_CODE_getUserDingWeiList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_prev_day:
                changeDay(-1);
                break;
            case R.id.btn_next_day:
                changeDay(1);
                break;
        }
    }

    /** Moves the listed day by the given number of days (never past today) and reloads it. */
    private void changeDay(int delta) {
        // Taps are ignored while a list is loading, so day, which doInBackground reads on the
        // worker thread, cannot change under a running request, and only one list request is out
        // at a time.
        if (listLoading) {
            return;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            // The day text is parsed back each time; if parsing fails, day stays unchanged and
            // nothing reloads.
            c.setTime(sdf.parse(day));
            c.add(Calendar.DAY_OF_MONTH, delta);
            String next = sdf.format(c.getTime());
            // Zero-padded yyyy-MM-dd strings sort in date order, so any day after today compares
            // greater and is rejected without changing day.
            if (next.compareTo(TimeUtils.getCurrentDate()) > 0) {
                return;
            }
            day = next;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        tv_date.setText(day);
        updateNextDayButton();
        // The old day's items are cleared at once, so they do not show under the new date while it
        // loads.
        positionItems.clear();
        positionsAdapter.notifyDataSetChanged();
        DialogMaker.showProgressDialog(this, getString(R.string.text_load), true);
        // Incremented rather than set, because the first last-position request may still be out.
        pending++;
        listLoading = true;
        request(SealHttpAction.REQUEST_CODE_getUserDingWeiList);
    }

    private void updateNextDayButton() {
        // Enabled only while the shown day is before today, the same limit changeDay enforces.
        btn_next_day.setEnabled(day.compareTo(TimeUtils.getCurrentDate()) < 0);
    }

    private boolean hasLocationPermission() {
        // Either permission is enough to read a last known fix; coarse only makes it less precise.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The location service (NewMainActivity.startServiceByOption) also needs background location.
     * From API 30 it must be asked on its own, so it is asked once fine and coarse are held.
     */
    private void requestBackgroundLocation() {
        // Called both at start and after the foreground answer; below API Q, or when only coarse
        // was granted, nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    PERMISSION_REQUEST_BACKGROUND_LOCATION);
        }
    }

    /** The newer of the GPS and network last known fixes, or null without permission or fix. */
    private Location getMyLastLocation() {
        if (!hasLocationPermission()) {
            return null;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        // GPS is tried first, but the fix with the later getTime wins, so a fresher network fix
        // replaces an older GPS one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    /** Shows the distance between this device and the partner, or why it cannot be shown. */
    private void showDistance() {
        if (!hasLocationPermission()) {
            tv_distance.setText(getString(R.string.couple_distance_no_permission));
            return;
        }
        Location mine = getMyLastLocation();
        // Both ends are needed; taLatLng stays null until a last-position reply holds usable
        // coordinates.
        if (mine == null || taLatLng == null) {
            tv_distance.setText(getString(R.string.couple_distance_unknown));
            return;
        }
        float[] results = new float[1];
        // distanceBetween writes the straight-line distance in meters into results[0], which
        // formatDistance then turns into text.
        Location.distanceBetween(mine.getLatitude(), mine.getLongitude(), taLatLng[0], taLatLng[1], results);
        tv_distance.setText(getString(R.string.couple_distance_format, formatDistance(results[0])));
    }

    /** 850 m gives "850米", 12345 m gives "12.35公里". */
    static String formatDistance(float meters) {
        if (meters < 1000) {
            return Math.round(meters) + "米";
        }
        return String.format(Locale.US, "%.2f公里", meters / 1000f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the user chose. On denial showDistance shows the no-permission text, and
        // requestBackgroundLocation asks nothing unless both foreground permissions were granted.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            showDistance();
            requestBackgroundLocation();
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_getTALastPosition:
                return action.getTALastPosition();
            case SealHttpAction.REQUEST_CODE_getUserDingWeiList:
                // The whole day, 00:00:00 to 23:59:59; the page argument is not sent by the action.
                return action.getUserDingWeiList("1", day + " 00:00:00", day + " 23:59:59");
        }
        return null;
    }

    private void requestDone(int requestCode) {
        // Only the list reply unblocks day changes; the last-position reply just counts down.
        if (requestCode == SealHttpAction.REQUEST_CODE_getUserDingWeiList) {
            listLoading = false;
        }
        pending--;
        // Clamped at zero so the count stays correct for the next pending++ in changeDay.
        if (pending <= 0) {
            pending = 0;
            DialogMaker.dismissProgressDialog();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Counted down before the null and finishing checks, so the dialog still closes when a
        // reply is dropped.
        requestDone(requestCode);
        if (result == null || isFinishing()) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_getTALastPosition:
                // Expected reply of /qinglv/position/lastPosition:
                // {"status_code":200,"message":"ok",
                //  "data":{"address":"...","latitude":31.23,"longitude":121.47,"time":1700000000}}
                // time is unix seconds; latitude/longitude may be numbers or numeric strings.
                // data null, {} or without latitude/longitude means the partner has no position yet.
                try {
                    JSONObject json = new JSONObject((String) result);
                    // optString turns a numeric 200 into the text "200", so both a number and a
                    // string status match.
                    if ("200".equals(json.optString("status_code"))) {
                        JSONObject data = json.optJSONObject("data");
                        // A JSON null coordinate counts as no position, so the no-position text is
                        // shown.
                        if (data != null && data.has("latitude") && data.has("longitude")
                                && !data.isNull("latitude") && !data.isNull("longitude")) {
                            double lat = data.optDouble("latitude");
                            double lng = data.optDouble("longitude");
                            // optDouble gives NaN for a non-numeric string; in that case taLatLng
                            // keeps its previous value.
                            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                                taLatLng = new double[]{lat, lng};
                            }
                            String address = data.optString("address");
                            // optString gives the text "null" for a JSON null, hence the second
                            // test; latitude 31.23 and longitude 121.47 then show as "31.23,
                            // 121.47".
                            if (TextUtils.isEmpty(address) || "null".equals(address)) {
                                address = lat + ", " + lng;
                            }
                            tv_ta_address.setText(address);
                            // A missing time defaults to 0 and leaves the time line empty.
                            long time = data.optLong("time", 0);
                            tv_ta_time.setText(time > 0
                                    ? getString(R.string.couple_position_time, TimeUtils.getTime(time))
                                    : "");
                        } else {
                            // Cleared so that a partner who no longer has a position does not keep
                            // showing an old distance.
                            taLatLng = null;
                            tv_ta_address.setText(getString(R.string.couple_ta_no_position));
                            tv_ta_time.setText("");
                        }
                        // Recomputed after every status-200 reply, which also resets the distance
                        // text when the partner has no position.
                        showDistance();
                    } else {
                        Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_getUserDingWeiList:
                // Expected reply of /qinglv/position/lists:
                // {"status_code":200,"message":"ok","data":{"list":[
                //     {"address":"...","latitude":31.23,"longitude":121.47,"time":1700000000}, ...]}}
                // Each item has the same shape as lastPosition's data; items are shown in the
                // order the server sends them. (A plain array as data is accepted too.)
                try {
                    JSONObject json = new JSONObject((String) result);
                    if ("200".equals(json.optString("status_code"))) {
                        JSONArray list = null;
                        JSONObject data = json.optJSONObject("data");
                        // If data is an object without a "list" array, list stays null and the day
                        // shows as empty.
                        if (data != null) {
                            list = data.optJSONArray("list");
                        } else {
                            list = json.optJSONArray("data");
                        }
                        // Cleared only on status 200, so an error reply leaves the list as it was;
                        // after changeDay that list is already empty.
                        positionItems.clear();
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                // Entries that are not objects are skipped instead of failing the
                                // whole list.
                                if (item == null) {
                                    continue;
                                }
                                positionItems.add(formatPosition(item));
                            }
                        }
                        positionsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss  address", falling back to the coordinates when address is empty. */
    private String formatPosition(JSONObject item) {
        String address = item.optString("address");
        // Unlike the last position, this fallback uses the raw coordinate text, so an item with no
        // coordinates shows as ", ".
        if (TextUtils.isEmpty(address) || "null".equals(address)) {
            address = item.optString("latitude") + ", " + item.optString("longitude");
        }
        long time = item.optLong("time", 0);
        // Without a positive time, only the address is shown.
        if (time > 0) {
            return TimeUtils.getTime(time) + "  " + address;
        }
        return address;
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Failures only count down: the list stays as it was and no message is shown.
        requestDone(requestCode);
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog if replies are still pending when the screen goes away.
        if (pending > 0) {
            DialogMaker.dismissProgressDialog();
        }
        super.onDestroy();
    }
}
