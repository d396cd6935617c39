package com.lorvatro.lianairiji.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Form that sends a new memo (title, description, reminder time) through addMemoire as request
 * 60. The time is sent as the text "yyyy-MM-dd HH:mm": the list shows the server's time field as
 * it is, and the calendar reminder parses it with TimeUtils.dateToStamp, which accepts this form.
 * MemorieEditActivity reuses this screen and its layout.
 */
public class MemorieAddActivity extends BaseActivity implements View.OnClickListener {

    /** The format of the time text shown on this screen and sent to the server. */
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /** Request code of the save request; doInBackground and onSuccess must use the same one. */
    protected static final int REQUEST_SAVE = 60;

    public static void start(Context context) {
        Intent intent = new Intent(context, MemorieAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    protected String title;
    protected String desc;
    protected String time;
    protected RelativeLayout rl_left_back;
    protected ImageView iv_back;
    protected TextView tv_base_title;
    protected EditText et_title;
    protected EditText et_desc;
    protected TextView tv_time;
    protected Button btn_save;
    protected SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memoire_add);
        ZZApplication.getInstance().addActivity(this);
        //设置顶部状态栏背景颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        et_title = (EditText) findViewById(R.id.et_title);
        et_desc = (EditText) findViewById(R.id.et_desc);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        initData();
    }

    /**
     * Sets the screen title and the initial field values. A new memo starts with the current
     * time, so the form can be saved without opening the pickers.
     */
    protected void initData() {
        tv_base_title.setText(R.string.memoire_new_title);
        tv_time.setText(formatTime(Calendar.getInstance(Locale.CHINA)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;

            case R.id.tv_time:
                showDatePickerDialog();
                break;

            case R.id.btn_save:
                title = et_title.getText().toString().trim();
                desc = et_desc.getText().toString().trim();
                time = tv_time.getText().toString().trim();
                // The title is checked first; nothing is sent while it is empty.
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(this, R.string.memoire_title_empty, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(time)) {
                    Toast.makeText(this, R.string.memoire_time_hint, Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    request(REQUEST_SAVE);
                }
                break;
        }
    }

    /**
     * The server call made for the save button. Reads the fields stored on the UI thread just
     * before the request started. MemorieEditActivity overrides it to modify instead of add.
     */
    protected Object saveMemoire() throws HttpException {
        return action.addMemoire(title, desc, time);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case REQUEST_SAVE:
                return saveMemoire();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismissed first, so the dialog closes even when the result is null or fails to parse.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requestCode) {
                case REQUEST_SAVE:
                    try {
                        JSONObject obj = new JSONObject((String) result);
                        String status_code = obj.getString("status_code");
                        // Only "200" counts as success. Any other code shows the server's
                        // "message" and keeps the form open.
                        if (status_code.equals("200")) {
                            Toast.makeText(this, R.string.memoire_save_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception xe) {
                        xe.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    /** Formats a calendar as the time text, e.g. "2024-03-05 09:07". */
    protected static String formatTime(Calendar calendar) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(calendar.getTime());
    }

    /** The time currently shown, or now when the text is empty or unparsable. */
    protected Calendar currentTime() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        String text = tv_time.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            try {
                // A stored "yyyy-MM-dd HH:mm:ss" parses too: the seconds are ignored.
                Date date = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(text);
                if (date != null) {
                    calendar.setTime(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return calendar;
    }

    /** Picks the date first, then the time of day; the text changes only after both. */
    public void showDatePickerDialog() {
        final Calendar selected = currentTime();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                selected.set(Calendar.YEAR, year);
                selected.set(Calendar.MONTH, monthOfYear);
                selected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                showTimePickerDialog(selected);
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showTimePickerDialog(final Calendar selected) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selected.set(Calendar.MINUTE, minute);
                selected.set(Calendar.SECOND, 0);
                tv_time.setText(formatTime(selected));
            }
        }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), true).show();
    }
}
