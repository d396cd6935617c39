/*
 * Form for adding an anniversary: the user types an event name and picks a date, which is written
 * into the date field as year-MM-dd. Saving checks that both fields are non-empty, copies them
 * into eventname and event_date, shows a progress dialog and calls request. doInBackground then
 * sends those two fields through action.addJiNianRi. onSuccess closes the screen when status_code
 * is "200" and otherwise shows the server's message. The fields must be filled before request
 * because the background step reads them rather than the views.
 */
package com.lorvatro.lianairiji.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class JiNianRiAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * CLEAR_TOP with SINGLE_TOP means that if an instance is already in the task, the activities
     * above it are removed and that instance is reused instead of a second one being created.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, JiNianRiAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    /**
     * Captured from the form when save is tapped and read by doInBackground, so they hold the
     * values of the last save tap.
     */
    private String eventname;
    private String event_date;
    private ImageView iv_back;
    private EditText et_eventname;
    private TextView tv_event_date;
    private TextView tv_base_title;
    private Button btn_edit_save;
    private SharedPreferencesSettings sps;
    private RelativeLayout rl_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jinianri_add);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);
        sps = new SharedPreferencesSettings(JiNianRiAddActivity.this);

        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        et_eventname = (EditText) findViewById(R.id.et_eventname);
        tv_event_date = (TextView) findViewById(R.id.tv_event_date);
        tv_event_date.setOnClickListener(this);

        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        rl_container.setOnClickListener(this);
        // The container is hidden when the screen opens.
        rl_container.setVisibility(View.GONE);

        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.new_jinianri);
        btn_edit_save = (Button) findViewById(R.id.btn_edit_save);
        btn_edit_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String userPhone = sps.getPreferenceValue("userPhone", "");
        String tokenid = sps.getPreferenceValue("token", "");
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;

            case R.id.tv_event_date:
                showDatePickerDialog();
                break;

            case R.id.btn_edit_save:
                // Trimmed, so a name made only of spaces counts as empty.
                eventname=et_eventname.getText().toString().trim();
                event_date=tv_event_date.getText().toString().trim();
                // The name is checked before the date, so only one missing field is reported per
                // tap.
                if(TextUtils.isEmpty(eventname)){
                    Toast.makeText(this,"请填写事件名称",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(event_date)){
                    Toast.makeText(this,"请填写事件日期",Toast.LENGTH_SHORT).show();
                }else{
                    DialogMaker.showProgressDialog(this,getString(R.string.text_loading),false);
                    request(SealHttpAction.REQUEST_CODE_Add_JiNianRi);
                }
                break;

        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_Add_JiNianRi:
                // Sends the trimmed name and the date string read from the date field.
                return action.addJiNianRi(eventname,event_date);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if(result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_Add_JiNianRi:
                    try {
                        // A parse error or a missing status_code is caught and only logged, which
                        // leaves the screen open with no message.
                        JSONObject obj = new JSONObject((String) result);
                        String status_code=obj.getString("status_code");
                        // Only "200" closes the screen; any other code keeps the form open and
                        // shows the server's message.
                        if(status_code.equals("200")){
                            Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(this,obj.getString("message"),Toast.LENGTH_SHORT).show();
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
        // Closing the dialog is all that happens on failure; the form keeps what was typed.
        DialogMaker.dismissProgressDialog();
    }

    public void showDatePickerDialog() {
        DateFormat timeFormat = DateFormat.getDateTimeInstance();
        // The picker opens on today's date from a Chinese-locale calendar.
        Calendar rightNow = Calendar.getInstance(Locale.CHINA);

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                // DatePicker months are zero-based, so 1 is added before formatting.
                int month = startMonthOfYear + 1;
                String monthStr = month + "";
                // Month and day are padded to two digits: month index 2 with day 5 gives month 3,
                // and the text ends in -03-05.
                if (month < 10) {
                    monthStr = "0" + month;
                }
                String day = startDayOfMonth + "";
                if (startDayOfMonth < 10) {
                    day = "0" + startDayOfMonth;
                }
                String dateTime = startYear + "-" + monthStr + "-" + day;
                tv_event_date.setText(dateTime);
            }
        }, rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH)).show();
    }
}
