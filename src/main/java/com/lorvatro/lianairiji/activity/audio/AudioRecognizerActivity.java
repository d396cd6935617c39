/*
 * Turns speech into text in an editable box and lets the user copy it. A tap on the speak area
 * checks the stored token and phone, doCheckVip may then send the user to the VIP page, and
 * otherwise RECORD_AUDIO is requested through PermissionsUtils. Granting it runs
 * permissionsResult, which starts dictation and appends each finished sentence to tv_txt.
 * onRequestPermissionsResult must forward to PermissionsUtils for that callback to fire. The copy
 * button first saves the text to the local database with the stored phone and the current time,
 * then puts it on the clipboard.
 */
package com.lorvatro.lianairiji.activity.audio;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.BaseActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.util.PermissionsUtils;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.SpeechUtil;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.local.DBHelper;

//语音转文字
public class AudioRecognizerActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_base_title;
    private RelativeLayout rl_left_back;
    private ImageView iv_left;

    private ImageView iv_listener;
    private EditText tv_txt;
    private SharedPreferencesSettings sps;
    private DBHelper dbHelper;

    private Button btn_copy;

    private View cl_say;
    /**
     * Passed to chekPermissions by doCheckVip; passPermissons runs once RECORD_AUDIO is granted,
     * forbitPermissons only shows a toast.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // SpeechUtil is initialised with this activity on every grant, before dictation
            // starts.
            SpeechUtil.init(AudioRecognizerActivity.this);
            SpeechUtil.startDictation(new SpeechUtil.onResultListener() {
                @Override
                public void getResult(String text) {
                    // An empty partial result leaves the box unchanged.
                    if (text.isEmpty()) {
                        return;
                    }
                    // 只在结果带有句末标点时追加
                    if (text.contains("。") || text.contains("？") || text.contains("！")) {
                        // The current box text is trimmed and the new sentence is joined with no
                        // separator, e.g. "你好。" then "再见！" gives "你好。再见！"; text the user typed
                        // stays in front.
                        String oldString = tv_txt.getText().toString().trim();
                        oldString = TextUtils.isEmpty(oldString) ? "" : oldString;
                        String newString = oldString + text;
                        tv_txt.setText(newString);
                    }
                }
            });
        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(AudioRecognizerActivity.this, "没有录音权限!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recognizer);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbHelper = new DBHelper(this);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);


        iv_left = (ImageView) findViewById(R.id.iv_left);

        iv_left.setOnClickListener(this);

        rl_left_back.setOnClickListener(this);

        cl_say = findViewById(R.id.cl_say);
        cl_say.setOnClickListener(this);

        tv_txt = findViewById(R.id.tv_txt);

        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values are read on every click; an empty default means no stored login.
        String tokenId = sps.getPreferenceValue("token", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.cl_say:
                // Missing token or phone sends the user to login instead of recording.
                if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(this, LoginMainActivity.class);
                    startActivity(intent);
                } else {
                    doCheckVip();
                }
                break;
            case R.id.btn_copy:
                // noDoubleClick filters rapid repeat taps, so one tap saves one database row.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    String content = tv_txt.getText().toString().trim();
                    content = TextUtils.isEmpty(content) ? "" : content;
                    // Empty content returns before anything is saved or copied; otherwise the
                    // database row is written before the clipboard is set.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(this, "可复制的内容为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 获取当前时间
                    String currTime = TimeUtils.getCurrTime();
                    // 保存到本地数据库
                    dbHelper.insertWenAn(userPhone, content, currTime);
                    //0.获得剪贴板管理器
                    ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 1.创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                    ClipData mClipData = ClipData.newPlainText("Label", content);
                    // 2.把数据集添加到剪贴板
                    mClipboardManager.setPrimaryClip(mClipData);
                    Toast.makeText(this, "复制并保存成功", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets PermissionsUtils match the request and call permissionsResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /** 调用PermissionsUtils类中的申请权限的结果回调方法 */
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * When ZZApplication.isShowAd is false the VIP check is skipped and recording permission is
     * requested directly.
     */
    public void doCheckVip() {
        if (ZZApplication.isShowAd) {
            if (!isVip()) {
                Intent intent = new Intent(this, VipPayActivity.class);
                startActivity(intent);
            } else {
                String[] permission = {Manifest.permission.RECORD_AUDIO};
                PermissionsUtils.getInstance().chekPermissions(this, permission, permissionsResult);
            }
        } else {
            String[] permission = {Manifest.permission.RECORD_AUDIO};
            PermissionsUtils.getInstance().chekPermissions(this, permission, permissionsResult);
        }
    }

    /**
     * A missing or empty vipState counts as "0"; any other value, e.g. "1" or "2", counts as VIP,
     * unlike ImageOcrActivity, which requires exactly "1".
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        vipState = TextUtils.isEmpty(vipState) ? "0" : vipState;
        if ("0".equals(vipState)) {
            return false;
        } else {
            return true;
        }
    }
}
