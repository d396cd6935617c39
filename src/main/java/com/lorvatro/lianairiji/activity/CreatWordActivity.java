/*
 * Displays the text of a file opened from another app. It saves that text through
 * DBHelper.insertWenAn, tagged with the user phone from preferences and the current time. onCreate
 * picks a WordPdfTxtUtil reader by the intent's MIME type, and each branch first copies the Uri
 * content to a local path under its own fixed file name. The copy button puts the shown text on
 * the clipboard.
 */
package com.lorvatro.lianairiji.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.WordPdfTxtUtil;
import com.lorvatro.lianairiji.util.local.DBHelper;

/**
 * 打开word
 *
 */
public class CreatWordActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private SharedPreferencesSettings sps;
    private TextView tv_txt;
    private Button btn_copy;
    private DBHelper dbHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        dbHelper = new DBHelper(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        tv_txt = (TextView) findViewById(R.id.tv_txt);
        Uri uri = this.getIntent().getData();
        // A VIEW intent may carry only its content Uri; the type is then the provider's.
        String type = this.getIntent().resolveType(this);
        // Plain text and PDF are matched with contains, so a type with extra parameters still
        // matches; the .doc and .docx types must match exactly. Any other type leaves the text
        // view empty and stores nothing.
        if (type.contains("text/plain")) {
            // The path returned for the local copy is what readFileContent then reads.
            String inputStreamUri = WordPdfTxtUtil.getPathFromInputStreamUri(this, uri, "QQorWechatFile.txt");
            String read_result = WordPdfTxtUtil.readFileContent(inputStreamUri);
            tv_txt.setText(read_result);
            String phone = sps.getPreferenceValue("userPhone", "");
            // Stored under the phone saved in preferences, falling back to the given default of an
            // empty string.
            dbHelper.insertWenAn(phone, read_result, TimeUtils.getCurrTime());

        } else if (type.contains("application/pdf")) {
            String pdfPath = WordPdfTxtUtil.getPathFromInputStreamUri(this, uri, "QQorWechatFile0.pdf");
            String result = WordPdfTxtUtil.readPdfContent(pdfPath);
            tv_txt.setText(result);
            String phone = sps.getPreferenceValue("userPhone", "");
            dbHelper.insertWenAn(phone, result, TimeUtils.getCurrTime());
        } else if (type.equals("application/msword")) {
            String docPath = WordPdfTxtUtil.getPathFromInputStreamUri(this, uri, "QQorWechatFile1.doc");
            String result = WordPdfTxtUtil.readDoc(docPath);
            tv_txt.setText(result);
            String phone = sps.getPreferenceValue("userPhone", "");
            dbHelper.insertWenAn(phone, result, TimeUtils.getCurrTime());
        } else if (type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            String docxPath = WordPdfTxtUtil.getPathFromInputStreamUri(this, uri, "QQorWechatFile2.docx");
            String result = WordPdfTxtUtil.readDocx(docxPath);
            tv_txt.setText(result);
            String phone = sps.getPreferenceValue("userPhone", "");
            dbHelper.insertWenAn(phone, result, TimeUtils.getCurrTime());
        }
        // Header views are looked up after the content branches, so the file is read and stored
        // before the back buttons get listeners.
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);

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
                // The trimmed text is copied. A blank view copies an empty clip and still shows
                // the success toast.
                String text = tv_txt.getText().toString().trim();
                String copyText = "";
                if (TextUtils.isEmpty(text)) {
                    copyText = "";
                } else {
                    copyText = text;
                }
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // "Label" is only the clip's description; the copied content is copyText.
                ClipData clipData = ClipData.newPlainText("Label", copyText);
                cmb.setPrimaryClip(clipData);
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
