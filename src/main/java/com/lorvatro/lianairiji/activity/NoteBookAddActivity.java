/*
 * Creates a new diary note. The title is prefilled with the current date in brackets, a checkbox
 * sets the public/private flag, and the bottom save bar stays hidden until the content is edited.
 * Saving, from the bar or from the leave-confirmation dialog, checks the trimmed title and
 * content, copies them into fields, shows a progress dialog and issues the add request.
 * doInBackground reads those fields to call addDiary. onSuccess closes the screen only when the
 * JSON reply has status_code "200", and onFailure just dismisses the progress dialog.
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
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

public class NoteBookAddActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RelativeLayout rl_container; //底部提交容器layout
    private SharedPreferencesSettings sps; //本地缓存对象
    private TextView opr_time_line_text; //底部时间线文字TextView
    /**
     * Sent as-is to addDiary. Only the checkbox listener changes it, so if the user never toggles
     * the box the request carries this default, whatever initial check state the layout gives the
     * box.
     */
    private String is_private = "0"; //0是公开 1是私有

    private MaterialEditText label_edit_text, content_edit_text; //标题和内容

    /**
     * These are filled from the trimmed edit texts right before request is called. doInBackground
     * reads these fields, not the views, so they must be set first.
     */
    private String note_title; //笔记名或是标题
    private String note_content; //笔记内容

    CheckBox cb_status;

    private TextView tv_base_title;
    /**
     * Becomes true on the first content change and is never reset; it decides whether leaving goes
     * through the confirmation dialog. Editing only the title does not set it.
     */
    private boolean isEdit = false;

    /**
     * SINGLE_TOP with CLEAR_TOP makes Android reuse an instance already in the task, removing the
     * activities above it, instead of stacking a second copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NoteBookAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook_add);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this); //本地缓存对象

        cb_status = (CheckBox) findViewById(R.id.cb_status);
        // Checked means public ("0") and unchecked means private ("1"). The listener fires only on
        // state changes, so it never runs for the layout's initial state.
        cb_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
        // Because of this prefill a title is present by default, so the empty-title check on save
        // only trips if the user clears it.
        label_edit_text.setText("[" + TimeUtils.getCurrDate() + "]");
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        rl_container.setOnClickListener(this);
        // The bar stays hidden until the content watcher shows it, so a note cannot be submitted
        // before its content has changed at least once.
        rl_container.setVisibility(View.GONE);

        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.new_notebook);

        final String receive = mContext.getString(R.string.create_time);
        final String edit = mContext.getString(R.string.last_update);
        content_edit_text.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                // Runs on every change, deletions included, marking unsaved work and showing the
                // save bar.
                isEdit = true;
                rl_container.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the status line with the last-update label, the current time and the
                // length of the untrimmed text. Typing "ab " shows 3, although only "ab" would be
                // saved.
                opr_time_line_text.setText(mContext.getString(R.string.note_log_text, edit,
                        TimeUtils.getCurrTime() + "    字数:" + s.length()));


            }

        });

    }

    private String getOprTimeLineText(NotebookEntity entity) {
        if (entity == null) {
            return "";
        }
        if (Long.parseLong(entity.getAdd_time()) == 0) {
            return "";
        }
        String receive = mContext.getString(R.string.create_time);
        String edit = mContext.getString(R.string.last_update);
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(entity.getAdd_time())) {
            builder.append(mContext.getString(R.string.note_log_text, receive,
                    TimeUtils.getTime(Long.parseLong(entity.getAdd_time()))));
        } else {
            builder.append(mContext.getString(R.string.note_log_text, edit,
                    TimeUtils.getTime(Long.parseLong(entity.getAdd_time()))))
                    .append("\n")
                    .append(mContext.getString(R.string.note_log_text, receive,
                            TimeUtils.getTime(Long.parseLong(entity.getAdd_time()))));
        }


        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        String token = sps.getPreferenceValue("token", "");
        String phone = sps.getPreferenceValue("userPhone", "");

        switch (v.getId()) {
            // Save path: the empty checks run on trimmed values, so whitespace-only input counts
            // as empty and only shows a toast, with no request.
            case R.id.rl_container: //保存按钮
                note_title = label_edit_text.getText().toString().trim();
                note_content = content_edit_text.getText().toString().trim();

                if (TextUtils.isEmpty(note_title)) {
                    Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();

                } else if (TextUtils.isEmpty(note_content)) {

                    Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();

                } else {
                    // The progress dialog is dismissed only in onSuccess or onFailure, so every
                    // request started here must end in one of them.
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    request(SealHttpAction.REQUEST_CODE_NOTEBOOK_ADD);
                }
                break;
            case R.id.iv_left:

                // With no content edits the screen closes at once; otherwise the user is asked
                // first.
                if (isEdit) {
                    showNormalDialog();
                } else {
                    finish();
                }
                break;
        }
    }


    private void showTipsDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NoteBookAddActivity.this);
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
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_ADD:
                return action.addDiary(note_title, note_content, is_private);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_NOTEBOOK_ADD: {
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
     * Leave-confirmation dialog. The positive button saves through the same checks as the save
     * bar, and the activity stays open if a check fails. The negative button discards the note by
     * finishing.
     */
    private void showNormalDialog() {
        final android.app.AlertDialog.Builder normalDialog =
                new android.app.AlertDialog.Builder(NoteBookAddActivity.this);
        normalDialog.setTitle(getString(R.string.tips));
        normalDialog.setMessage(getString(R.string.not_save_note_leave_tip));
        normalDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note_title = label_edit_text.getText().toString().trim();
                        note_content = content_edit_text.getText().toString().trim();
                        if (TextUtils.isEmpty(note_title)) {
                            Toast.makeText(NoteBookAddActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();

                        } else if (TextUtils.isEmpty(note_content)) {

                            Toast.makeText(NoteBookAddActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();

                        } else {
                            DialogMaker.showProgressDialog(NoteBookAddActivity.this, getString(R.string.text_loading), false);
                            request(SealHttpAction.REQUEST_CODE_NOTEBOOK_ADD);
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
