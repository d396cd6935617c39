/*
 * Form for editing an existing anniversary, reusing the add screen's layout under its own title.
 * start passes the JiNianRiEntity as the "obj" extra, and onCreate reads it back and fills the
 * name and date fields from its title and date. Saving validates both fields, copies them into
 * eventname and event_date, and calls request. doInBackground then sends them with the entity's id
 * through action.editJiNianRi. onSuccess closes the screen on status_code "200" and otherwise
 * shows the server's message.
 */
package com.lorvatro.lianairiji.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.lorvatro.lianairiji.util.entity.JiNianRiEntity;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class JiNianRiEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onCreate reads the entity back with getSerializableExtra and uses it straight away, so
     * callers must pass one; the flags reuse an existing instance in the task rather than stacking
     * a new one.
     */
    public static void start(Context context, JiNianRiEntity entity) {
        Intent intent = new Intent(context, JiNianRiEditActivity.class);
        intent.putExtra("obj", entity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    private String eventname;
    private String event_date;
    private ImageView iv_back;
    private EditText et_eventname;
    private TextView tv_event_date;
    private TextView tv_base_title;
    private Button btn_edit_save;
    private SharedPreferencesSettings sps;
    private RelativeLayout rl_container;
    /**
     * Record being edited: its title and date fill the form, and its id goes with the save
     * request.
     */
    private JiNianRiEntity jiNianRiEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jinianri_add);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);
        sps = new SharedPreferencesSettings(JiNianRiEditActivity.this);
        // Read before the views are filled, because the lines below fill the form from it.
        jiNianRiEntity = (JiNianRiEntity) getIntent().getSerializableExtra("obj");
        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        et_eventname = (EditText) findViewById(R.id.et_eventname);
        tv_event_date = (TextView) findViewById(R.id.tv_event_date);
        tv_event_date.setOnClickListener(this);
        et_eventname.setText(jiNianRiEntity.getTitle());
        // The stored date string is shown as it is; picking a new date replaces it with year-MM-dd
        // text.
        tv_event_date.setText(jiNianRiEntity.getDate());
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        rl_container.setOnClickListener(this);
        rl_container.setVisibility(View.GONE);

        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.edit_jinianri);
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
                eventname=et_eventname.getText().toString().trim();
                event_date=tv_event_date.getText().toString().trim();
                // The name is checked first, so only one missing field is reported per tap.
                if(TextUtils.isEmpty(eventname)){
                    Toast.makeText(this,"请填写事件名称",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(event_date)){
                    Toast.makeText(this,"请填写事件日期",Toast.LENGTH_SHORT).show();
                }else{
                    DialogMaker.showProgressDialog(this,getString(R.string.text_loading),false);
                    request(SealHttpAction.REQUEST_CODE_Edit_JiNianRi);
                }
                break;

        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_Edit_JiNianRi:
                // Sends the edited name and date with the original record's id, which selects the
                // record to update.
                return action.editJiNianRi(eventname,event_date,jiNianRiEntity.getId());
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if(result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_Edit_JiNianRi:
                    try {
                        // A parse error or a missing status_code is caught and only logged, which
                        // leaves the form open with no message.
                        JSONObject obj = new JSONObject((String) result);
                        String status_code=obj.getString("status_code");
                        // Only "200" closes the screen; any other code shows the server's message
                        // and keeps the edits.
                        if(status_code.equals("200")){
                            Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(this,obj.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // On failure the dialog is closed and the edits stay in the form.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 显示选择日期对话框
     */
    public void showDatePickerDialog() {
        DateFormat timeFormat = DateFormat.getDateTimeInstance();
        // The picker opens on today's date, not on the record's stored date.
        Calendar rightNow = Calendar.getInstance(Locale.CHINA);

        DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker startDatePicker, int startYear,
                                  int startMonthOfYear, int startDayOfMonth) {
                // DatePicker months are zero-based, so 1 is added before formatting.
                int month = startMonthOfYear + 1;
                String monthStr=month + "";
                // Pads single digits: month index 9 with day 7 gives month 10, left as "10", and
                // day "07", so the text ends in -10-07.
                if(month<10){
                    monthStr="0"+month;
                }
                String day = startDayOfMonth + "";
                if(startDayOfMonth<10){
                    day="0"+startDayOfMonth;
                }
                // 改变日期输入框中的文字
                String dateTime = startYear + "-" + monthStr + "-"
                        + day;
                tv_event_date.setText(dateTime);
            }
        };
        // The dialog reference is used only to show it.
        Dialog dateDialog = new DatePickerDialog(this, mdateListener,
                rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH),
                rightNow.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }
}
