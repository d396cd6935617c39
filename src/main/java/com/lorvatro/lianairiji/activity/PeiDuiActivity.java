/*
 * Pairing runs as two chained requests that share one progress dialog. The pairing button trims
 * the partner's code into matchCode and sends request REQUEST_CODE_PEIDUI, and doInBackground
 * reads that field to call qinglvMatch. A 200 reply to that request starts REQUEST_CODE_USER_INFO,
 * whose reply writes the six match preference keys and closes the screen. Any other outcome of the
 * first request dismisses the dialog and keeps the screen open, so the user can correct the code
 * and try again. onSuccess and onFailure both branch on the same request codes that doInBackground
 * switches on.
 */
package com.lorvatro.lianairiji.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * Pairing with a partner. Shows the user's own pairing code (pref "peiduiCode") and sends the
 * partner's code to /qinglv/my/match. After a successful match the profile is fetched again from
 * /qinglv/my/info so the match keys are stored before the screen closes.
 */
public class PeiDuiActivity extends BaseActivity implements View.OnClickListener {

    private View rl_left_back;
    private TextView tv_base_title;
    private TextView tv_my_code;
    private EditText et_code;
    private Button btn_copy;
    private Button btn_peidui;

    /**
     * Holds the preferences: the own code is read from "peiduiCode" here, and the match keys are
     * written here after a successful refresh.
     */
    private SharedPreferencesSettings sps;
    /** The partner's code, trimmed, read when the button is pressed. */
    private String matchCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peidui);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.couple_peidui_title));

        tv_my_code = (TextView) findViewById(R.id.tv_my_code);
        // Shows an empty text when "peiduiCode" was never stored.
        tv_my_code.setText(sps.getPreferenceValue("peiduiCode", ""));
        btn_copy = (Button) findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);

        et_code = (EditText) findViewById(R.id.et_code);
        btn_peidui = (Button) findViewById(R.id.btn_peidui);
        btn_peidui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_copy:
                // The code is read from preferences again at click time rather than from
                // tv_my_code. When it is empty, nothing is copied and no toast is shown.
                String myCode = sps.getPreferenceValue("peiduiCode", "");
                if (!TextUtils.isEmpty(myCode)) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Without a clipboard service the tap does nothing, and the confirmation toast
                    // is skipped too.
                    if (cm != null) {
                        cm.setPrimaryClip(ClipData.newPlainText("peiduiCode", myCode));
                        Toast.makeText(this, getString(R.string.couple_copied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_peidui:
                // Trimming means an input of "  AB12 " is sent as "AB12", and an input of only
                // spaces counts as empty.
                matchCode = et_code.getText() == null ? "" : et_code.getText().toString().trim();
                // An empty code is refused here and nothing is sent.
                if (TextUtils.isEmpty(matchCode)) {
                    Toast.makeText(this, getString(R.string.couple_code_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog stays up until one of the dismiss calls in onSuccess or onFailure
                // runs.
                DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                request(SealHttpAction.REQUEST_CODE_PEIDUI);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_PEIDUI:
                // matchCode was set in onClick just before this request was sent.
                return action.qinglvMatch(matchCode);
            case SealHttpAction.REQUEST_CODE_USER_INFO:
                return action.getUserData();
        }
        // Request codes other than the two handled here produce a null result.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // When the result is null, the dialog is closed. After the profile refresh the screen
        // still closes, because the match has already succeeded. A null match reply leaves the
        // screen open without any message.
        if (result == null) {
            DialogMaker.dismissProgressDialog();
            if (requestCode == SealHttpAction.REQUEST_CODE_USER_INFO) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_PEIDUI:
                // Expected reply of /qinglv/my/match:
                // {"status_code":200,"message":"配对成功","data":{...}} (data is not read)
                // or {"status_code":4xx,"message":"配对码不存在"} on failure.
                try {
                    JSONObject json = new JSONObject((String) result);
                    // optString returns "" for a missing key and turns a number into text, so a
                    // numeric 200 and a string "200" both match below.
                    String statusCode = json.optString("status_code");
                    String message = json.optString("message");
                    if ("200".equals(statusCode)) {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                        // The dialog stays up while the profile is fetched again.
                        request(SealHttpAction.REQUEST_CODE_USER_INFO);
                    } else {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // When the reply cannot be parsed, the dialog closes but the screen stays open
                    // with no toast.
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_USER_INFO:
                DialogMaker.dismissProgressDialog();
                // Same reply as NewMainActivity's request 20; only the match keys are stored, the
                // same way NewMainActivity.onSuccess case 20 stores them.
                try {
                    JSONObject json = new JSONObject((String) result);
                    // If status_code is not 200, nothing is stored, and the screen still closes
                    // further down.
                    if ("200".equals(json.optString("status_code"))) {
                        JSONObject data = json.getJSONObject("data");
                        // When matchUser is absent, the match keys already stored are left as they
                        // were.
                        if (data.has("matchUser")) {
                            try {
                                JSONObject matchUser = data.getJSONObject("matchUser");
                                // getString throws when any of the six fields is missing. Every
                                // read happens before any write, so the catch clears all six keys
                                // to "" and no mix of old and new values is left behind.
                                String matchUserUrl = matchUser.getString("user_url");
                                String matchUserName = matchUser.getString("user_name");
                                String matchBirthDay = matchUser.getString("birth_day");
                                String matchGender = matchUser.getString("gender");
                                String matchUserId = matchUser.getString("id");
                                String matchImUserId = matchUser.getString("im_userid");

                                sps.setPreferenceValue("matchUserUrl", matchUserUrl);
                                sps.setPreferenceValue("matchUserName", matchUserName);
                                sps.setPreferenceValue("matchBirthDay", matchBirthDay);
                                sps.setPreferenceValue("matchGender", matchGender);
                                sps.setPreferenceValue("matchUserId", matchUserId);
                                sps.setPreferenceValue("matchImUserId", matchImUserId);
                            } catch (Exception e) {
                                sps.setPreferenceValue("matchUserUrl", "");
                                sps.setPreferenceValue("matchUserName", "");
                                sps.setPreferenceValue("matchBirthDay", "");
                                sps.setPreferenceValue("matchGender", "");
                                sps.setPreferenceValue("matchUserId", "");
                                sps.setPreferenceValue("matchImUserId", "");
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The match itself succeeded, so the screen closes whatever the profile reply was.
                finish();
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Dismisses the dialog on every failure. A failed match keeps the screen open so the user
        // can try again.
        DialogMaker.dismissProgressDialog();
        // The match succeeded before request 20 was sent, so a failed refresh still closes.
        if (requestCode == SealHttpAction.REQUEST_CODE_USER_INFO) {
            finish();
        }
    }
}
