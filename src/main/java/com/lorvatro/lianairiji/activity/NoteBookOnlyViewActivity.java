/*
 * Shows one diary entry from its launcher as read-only text, under a header with its time and
 * character count, and can send the title and content back with request code 34. Both the
 * back-arrow confirm dialog and the rl_container click take the same save path: trim the two
 * fields, require both to be non-empty, show a blocking progress dialog and call request(34).
 * doInBackground passes the entry's id and the saved fields to action.editDiary. onSuccess closes
 * the screen when status_code is "200" and otherwise shows the server's message.
 */
package com.lorvatro.lianairiji.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.entity.NotebookEntity;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

public class NoteBookOnlyViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are plain TextViews filled once in onCreate, and the save path reads back whatever
     * text they hold.
     */
    private TextView opr_time_line_text,label_edit_text,content_edit_text;
    private TextView tv_base_title;
    private RelativeLayout rl_container;


    private SharedPreferencesSettings sps;
    private ImageView iv_back;
    /**
     * Sent unchanged to editDiary as the privacy value; this class only ever holds "0".
     */
    private String is_private = "0";
    private NotebookEntity notebookEntity;
    /**
     * When true, the back arrow asks before leaving instead of finishing at once; it starts false.
     */
    private boolean isEdit = false;
    /**
     * Set on the click thread just before request(34) and read by doInBackground, so they must be
     * assigned before each request.
     */
    private String note_title,note_content;
    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance of this screen and drops the
     * activities above it, rather than stacking a second copy. The entry goes under "obj", where
     * onCreate reads it.
     */
    public static void start(Context context, NotebookEntity notebookEntity) {
        Intent intent = new Intent(context, NoteBookOnlyViewActivity.class);
        intent.putExtra("obj", notebookEntity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook_view);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        // Requires a non-null entity with non-null content under "obj", since the lines below call
        // getTitle and getContent().length() on it.
        notebookEntity = (NotebookEntity) getIntent().getSerializableExtra("obj");
        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        opr_time_line_text = (TextView) findViewById(R.id.opr_time_line_text);
        label_edit_text = (TextView) findViewById(R.id.label_edit_text);
        content_edit_text = (TextView) findViewById(R.id.content_edit_text);
        label_edit_text.setText(notebookEntity.getTitle());
        content_edit_text.setText(notebookEntity.getContent());
        // Example: content "hello" with add_time "0" gives the header "    字数:5", since the time
        // part is empty and length counts characters.
        opr_time_line_text.setText(getOprTimeLineText()+"    字数:"+notebookEntity.getContent().length());

        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        rl_container.setOnClickListener(this);
        // Hidden at start; once visible, its click goes to the save branch in onClick.
        rl_container.setVisibility(View.GONE);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.view_notebook);
    }


    /**
     * Returns "" for a null entry, or when add_time is "0" or empty; otherwise formats
     * note_log_text with the last_update label and TimeUtils.getTime of add_time parsed as a long,
     * so non-numeric add_time throws NumberFormatException.
     */
    private String getOprTimeLineText(){
        if(notebookEntity==null){
            return "";
        }
        String mCreateTitle = mContext.getString(R.string.create_time);
        String mLastUpdateTitle = mContext.getString(R.string.last_update);
        StringBuilder time = new StringBuilder();
        if(!"0".equals(notebookEntity.getAdd_time()) && !TextUtils.isEmpty(notebookEntity.getAdd_time())){
            time.append(mContext.getString(R.string.note_log_text,mLastUpdateTitle,TimeUtils.getTime(Long.parseLong(notebookEntity.getAdd_time()))));
        }

        return time.toString();
    }
    @Override
    public void onClick(View v) {
        String token = sps.getPreferenceValue("token", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {

            case R.id.iv_left:
                if(isEdit == true){
                    showNormalDialog();
                }else{
                    finish();
                }

                break;

            case R.id.rl_container:
                 // Trimming makes whitespace-only input count as empty; the title is checked
                 // first, so one tap shows at most one toast.
                 note_title = label_edit_text.getText().toString().trim();
                   note_content = content_edit_text.getText().toString().trim();
                if (TextUtils.isEmpty(note_title)) {
                    Toast.makeText(NoteBookOnlyViewActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(note_content)) {
                    Toast.makeText(NoteBookOnlyViewActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showProgressDialog(NoteBookOnlyViewActivity.this, getString(R.string.text_loading), false);
                    // The code 34 is the one doInBackground and onSuccess switch on.
                    request(34);
                }


                break;
        }
    }

    /**
     * Shows the given text under a fixed title with one button whose listener is empty, so tapping
     * it only dismisses the dialog.
     */
    private void showTipsDialog(String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(NoteBookOnlyViewActivity.this);  //先得到构造器
        builder.setTitle("提示"); //设置标题
        builder.setMessage(content); //设置内容
        //设置按钮
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {

            case 34://修改笔记本
                // Returns editDiary's result as-is; onSuccess expects it to be a JSON string.
                return action.editDiary(notebookEntity.getId(), note_title, note_content, is_private);

        }
        // Any other code yields null, which onSuccess ignores after dismissing the dialog.
        return null;
    }
    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // A null result only dismisses the progress dialog; the screen stays open.
        if (result == null)
            return;
        switch (requestCode) {
            case 34:
                try {
                    String out = (String) result;
                    JSONObject mObject = new JSONObject(out);
                    // org.json getString turns a numeric 200 into "200" too, so either form counts
                    // as success.
                    if (mObject.getString("status_code").equals("200")) {
                        Toast.makeText(NoteBookOnlyViewActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(NoteBookOnlyViewActivity.this, mObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // No message is shown; the screen and its fields stay as they were, so the user can retry.
        DialogMaker.dismissProgressDialog();
    }
    /**
     * OK repeats the save checks and request(34), and a failed check leaves the screen open with a
     * toast; Cancel finishes without saving.
     */
    private void showNormalDialog(){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(NoteBookOnlyViewActivity.this);
        normalDialog.setTitle(getString(R.string.tips));
        normalDialog.setMessage(getString(R.string.not_save_note_leave_tip));
        normalDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note_title = label_edit_text.getText().toString().trim();
                        note_content = content_edit_text.getText().toString().trim();
                        if (TextUtils.isEmpty(note_title)) {
                            Toast.makeText(NoteBookOnlyViewActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(note_content)) {
                            Toast.makeText(NoteBookOnlyViewActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
                        } else {
                            DialogMaker.showProgressDialog(NoteBookOnlyViewActivity.this, getString(R.string.text_loading), false);
                            request(34);
                        }
                    }
                });
        normalDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // 显示
        normalDialog.show();
    }
}
