/*
 * Edits an existing diary note passed in through the launching intent. The title, content, privacy
 * checkbox and status line are filled from that entity before any listener is attached, so only
 * user changes count as edits. Changing the title, content or checkbox sets isEdit and shows the
 * bottom save bar. Saving checks the trimmed title and content, copies them into fields and issues
 * request code 34. doInBackground turns that into editDiary with the entity's id, and onSuccess
 * finishes on status_code "200". Leaving with unsaved edits goes through a confirmation dialog
 * that can save or discard.
 */
package com.lorvatro.lianairiji.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

public class NoteBookEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RelativeLayout rl_container; //底部提交容器layout
    private SharedPreferencesSettings sps; //本地缓存对象
    private TextView opr_time_line_text; //底部时间线文字TextView
    /**
     * onCreate overwrites this with the entity's own value, so an untouched checkbox resends the
     * note's current privacy.
     */
    private String is_private = "0"; //0是公开 1是私有

    private MaterialEditText label_edit_text, content_edit_text; //标题和内容

    private String note_title; //笔记名或是标题
    private String note_content; //笔记内容

    CheckBox cb_status;

    /**
     * The note being edited: its fields fill the form and its id names the note in editDiary.
     * onCreate reads it from the "obj" extra and uses it and its content directly, so the
     * launching intent must carry a NotebookEntity there with non-null content.
     */
    private NotebookEntity notebookEntity;
    private TextView tv_base_title;
    /**
     * Set by any title, content or checkbox change and never cleared; it sends the back button
     * through the confirmation dialog.
     */
    private boolean isEdit = false;


    /**
     * SINGLE_TOP with CLEAR_TOP reuses an instance already in the task and clears the activities
     * above it, instead of creating another copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NoteBookEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the add screen's layout; the header text set further down is what tells the two
        // apart.
        setContentView(R.layout.activity_notebook_add);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this); //本地缓存对象

        Intent intent = getIntent();
        notebookEntity = (NotebookEntity) intent.getSerializableExtra("obj");
        is_private = notebookEntity.getIs_private();
        cb_status = (CheckBox) findViewById(R.id.cb_status);

        // Checked means public. The state is restored before the listener is attached, so this
        // restore does not mark the note as edited.
        if ("0".equals(is_private)) {
            cb_status.setChecked(true);
        } else {
            cb_status.setChecked(false);
        }

        cb_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // rl_container is assigned later in onCreate, but this only runs when the user
                // toggles later, and by then it is set.
                isEdit=true;
                rl_container.setVisibility(View.VISIBLE);

                if (isChecked) {
                    is_private = "0";
                } else {
                    is_private = "1";
                }
            }
        });

        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        opr_time_line_text = (TextView) findViewById(R.id.opr_time_line_text);
        label_edit_text = (MaterialEditText) findViewById(R.id.label_edit_text);
        content_edit_text = (MaterialEditText) findViewById(R.id.content_edit_text);

        // Both texts are set before their watchers are registered, so loading the note neither
        // sets isEdit nor shows the save bar.
        label_edit_text.setText(notebookEntity.getTitle());
        content_edit_text.setText(notebookEntity.getContent());
        // Initial status line: the formatted time, if any, then the length of the stored content.
        // With add_time "0" only the count appears, e.g. "    字数:12" for twelve characters.
        opr_time_line_text.setText(getOprTimeLineText() + "    字数:" + notebookEntity.getContent().length());

        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        rl_container.setOnClickListener(this);
        // Hidden until a title, content or checkbox change, so an unchanged note cannot be
        // resubmitted.
        rl_container.setVisibility(View.GONE);

        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.edit_notebook);

        final String receive = mContext.getString(R.string.create_time);
        final String edit = mContext.getString(R.string.last_update);
        content_edit_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEdit=true;
                rl_container.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replaces the loaded status with the last-update label, the current time and the
                // untrimmed character count.
                opr_time_line_text.setText(mContext.getString(R.string.note_log_text, edit,
                        TimeUtils.getCurrTime() + "    字数:" + s.length()));


            }

        });

        label_edit_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Title edits also count as changes, but unlike content edits they leave the
                // status line as it is.
                isEdit=true;
                rl_container.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {}

        });
    }

    /**
     * Returns the entity's add_time formatted with the last-update label. It returns an empty
     * string when there is no entity or add_time is "0" or empty. A non-numeric add_time makes
     * Long.parseLong throw NumberFormatException.
     */
    private String getOprTimeLineText() {
        if (notebookEntity == null) {
            return "";
        }
        String receive = mContext.getString(R.string.create_time);
        String edit = mContext.getString(R.string.last_update);
        StringBuilder builder = new StringBuilder();
        if (!"0".equals(notebookEntity.getAdd_time()) && !TextUtils.isEmpty(notebookEntity.getAdd_time())) {
            builder.append(mContext.getString(R.string.note_log_text, edit,
                    TimeUtils.getTime(Long.parseLong(notebookEntity.getAdd_time()))));
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        String token = sps.getPreferenceValue("token", "");
        String phone = sps.getPreferenceValue("userPhone", "");

        switch (v.getId()) {
            // Emptiness is judged on trimmed values, so whitespace-only fields get a toast and no
            // request. Otherwise the fields are stored before request, so doInBackground sees
            // them.
            case R.id.rl_container: //保存按钮
                note_title = label_edit_text.getText().toString().trim();
                note_content = content_edit_text.getText().toString().trim();

                if (TextUtils.isEmpty(note_title)) {
                    Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();

                } else if (TextUtils.isEmpty(note_content)) {

                    Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();

                } else {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    // 34 is also the code matched in doInBackground and onSuccess; all of these
                    // uses must stay equal.
                    request(34);
                }
                break;
            case R.id.iv_left:

                // With no changes the screen closes at once; otherwise the user is asked whether
                // to save.
                if (isEdit) {
                    showNormalDialog();
                } else {
                    finish();
                }
                break;
        }
    }


    private void showTipsDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NoteBookEditActivity.this);
        builder.setTitle("提示");
        builder.setMessage(message);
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
            case 34:
                return action.editDiary(notebookEntity.getId(), note_title, note_content, is_private);
        }

        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requestCode) {
                case 34: {
                    try {
                        String response = (String) result;
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status_code").equals("200")) {
                            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    /**
     * The positive button saves through the same trimmed checks as the save bar, and the activity
     * stays open if a check fails. The negative button finishes without saving.
     */
    private void showNormalDialog() {
        final android.app.AlertDialog.Builder normalDialog =
                new android.app.AlertDialog.Builder(NoteBookEditActivity.this);
        normalDialog.setTitle(getString(R.string.tips));
        normalDialog.setMessage(getString(R.string.not_save_note_leave_tip));
        normalDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note_title = label_edit_text.getText().toString().trim();
                        note_content = content_edit_text.getText().toString().trim();
                        if (TextUtils.isEmpty(note_title)) {
                            Toast.makeText(NoteBookEditActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();

                        } else if (TextUtils.isEmpty(note_content)) {

                            Toast.makeText(NoteBookEditActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();

                        } else {
                            DialogMaker.showProgressDialog(NoteBookEditActivity.this, getString(R.string.text_loading), false);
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
