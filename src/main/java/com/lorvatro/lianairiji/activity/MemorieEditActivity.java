package com.lorvatro.lianairiji.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.util.entity.MemoireEntity;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;

/**
 * Edits the memo passed as the Serializable extra "obj" and sends it through editMemoire with the
 * entity's id. Everything else (layout, pickers, checks, reply handling) is the add screen's.
 */
public class MemorieEditActivity extends MemorieAddActivity {

    public static void start(Context context, MemoireEntity memoireEntity) {
        Intent intent = new Intent(context, MemorieEditActivity.class);
        intent.putExtra("obj", memoireEntity);
        context.startActivity(intent);
    }

    private MemoireEntity memoireEntity;

    @Override
    protected void initData() {
        tv_base_title.setText(R.string.memoire_edit_title);
        memoireEntity = (MemoireEntity) getIntent().getSerializableExtra("obj");
        if (memoireEntity == null) {
            return;
        }
        et_title.setText(memoireEntity.getTitle());
        if (memoireEntity.getTitle() != null) {
            et_title.setSelection(et_title.getText().length());
        }
        et_desc.setText(memoireEntity.getDesc());
        // Shown as stored. If no new time is picked, this text is sent back unchanged.
        if (!TextUtils.isEmpty(memoireEntity.getTime())) {
            tv_time.setText(memoireEntity.getTime());
        }
    }

    @Override
    protected Object saveMemoire() throws HttpException {
        String id = memoireEntity == null ? "" : memoireEntity.getId();
        return action.editMemoire(title, desc, time, id);
    }
}
