/*
 * Shows one saved text entry from the local history in an editable field. The copy button writes
 * the edited text back to the local database under the entry's id and also puts it on the
 * clipboard. Both the back arrow and its surrounding layout close the screen. The class also
 * contains a prompt dialog that can send the user to VipPayActivity.
 */
package com.lorvatro.lianairiji.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.local.DBHelper;

public class WenAnHistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private EditText tv_txt;
    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private Button btn_copy;
    private HistoryEntity historyEntity;
    /**
     * This helper holds the local history table that the copy button updates.
     */
    private DBHelper dbHelper;
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));  //更改状态栏的颜色
        // Callers must pass a HistoryEntity under "obj". Without it historyEntity is null and
        // setting the text below throws at startup.
        historyEntity = (HistoryEntity) getIntent().getSerializableExtra("obj");
        dbHelper = new DBHelper(this);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);

        tv_txt = (EditText) findViewById(R.id.tv_txt);
        tv_txt.setText(historyEntity.getWenanContent());
        btn_copy = (Button) findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_copy:
                // The text is trimmed before it is saved and copied, so whitespace at either end
                // is dropped from both. An empty field saves and copies "".
                String contents = tv_txt.getText().toString().trim();
                if (TextUtils.isEmpty(contents)) {
                    contents = "";
                }
                // The database update comes first, then the clipboard. The toast says the text was
                // copied and saved without checking the result of the update.
                dbHelper.updateWenAnHistory(historyEntity.getId(), contents);
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // "Label" is only the clip's description. The clipboard content is the text
                // itself.
                ClipData clipData = ClipData.newPlainText("Label", contents);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(this, "复制并保存成功", Toast.LENGTH_LONG).show();
                break;
        }
    }

    //弹出提示dialog
    private void showNormalDialog2(String content) {
        // The dialog cannot be cancelled by tapping outside it or pressing back, so the user must
        // tap one of its two buttons.
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(WenAnHistoryDetailActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(content);
        normalDialog.setCancelable(false);
        // The confirm button opens VipPayActivity with a plain Intent rather than through its
        // start() method, so none of the back-stack flags are set.
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(WenAnHistoryDetailActivity.this, VipPayActivity.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
        // The cancel button's handler is empty. AlertDialog closes itself after any button tap, so
        // tapping it only closes the prompt.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }
}
