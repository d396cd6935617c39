/*
 * Shows the text extracted from a document whose path and kind arrive as the "type" and "path"
 * intent extras. In onCreate, type picks the reader: Word for a type containing "3", PDF for one
 * containing "4", plain file for exactly "9". Each branch shows the result in tv_txt and inserts
 * it into the database under the stored user phone. The copy button puts the shown text on the
 * system clipboard.
 */
package com.lorvatro.lianairiji.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

public class ResultWordActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_txt;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ImageView iv_left;
    private Button btn_copy;
    private SharedPreferencesSettings sps;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_word);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        dbHelper=new DBHelper(this);
        StatusBarCompat.setStatusBarColor(ResultWordActivity.this, this.getResources().getColor(R.color.de_title_bg));
        tv_txt = (TextView) findViewById(R.id.tv_txt);
        String type = getIntent().getStringExtra("type");
        String path = getIntent().getStringExtra("path");
        // Both extras must be present, since type and path are dereferenced without checks. The
        // "3" test comes first, so a type such as "34" takes the Word branch. A type matching no
        // branch leaves the view empty and saves nothing.
        if(type.contains("3")){
            String strResult="";
            // The suffix test ignores case, so ".DOCX" is read as docx; every other extension goes
            // to readDoc.
            if(path.toLowerCase().endsWith(".docx")){
                strResult=WordPdfTxtUtil.readDocx(path);
                tv_txt.setText(strResult);
            }else{
                strResult=WordPdfTxtUtil.readDoc(path);
                tv_txt.setText(strResult);
            }
            //保存到数据库
            String userPhone = sps.getPreferenceValue("userPhone", "");
            dbHelper.insertWenAn(userPhone,strResult, TimeUtils.getCurrTime());
        }else if(type.contains("4")){
            String strResult="";
            strResult=WordPdfTxtUtil.readPdfContent(path);
            tv_txt.setText(strResult);
            String userPhone = sps.getPreferenceValue("userPhone", "");
            dbHelper.insertWenAn(userPhone,strResult, TimeUtils.getCurrTime());
        }else if(type.equals("9")){
            String strResult="";
            strResult=WordPdfTxtUtil.readFileContent(path);
            tv_txt.setText(strResult);
            String userPhone = sps.getPreferenceValue("userPhone", "");
            dbHelper.insertWenAn(userPhone,strResult, TimeUtils.getCurrTime());
        }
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
            // Both back controls share one case and just close the screen.
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_copy:
                // Copies what the view shows, trimmed, so leading and trailing whitespace from the
                // file is dropped.
                String strContent = tv_txt.getText().toString().trim();
                if (TextUtils.isEmpty(strContent)) {
                    strContent = "";
                }
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", strContent);
                // 将ClipData内容放到系统剪贴板里。
                cmb.setPrimaryClip(mClipData);
                Toast.makeText(ResultWordActivity.this, "复制并保存成功", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
