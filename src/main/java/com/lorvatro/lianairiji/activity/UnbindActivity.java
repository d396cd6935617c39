/*
 * Shows unbinding tips from the server and lets the user confirm an unbind request. onCreate sets
 * up a one-column list backed by the items field and immediately requests the tips under a
 * progress dialog; onSuccess turns the response into five rows of titles and text. The unbind
 * button asks for confirmation, then sends the unbind request under the same kind of progress
 * dialog, and a 200 status closes the activity. doInBackground dispatches both request codes, and
 * onSuccess and onFailure each dismiss the progress dialog before anything else.
 */
package com.lorvatro.lianairiji.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.adapter.multitype.MultiTypeAdapter;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.TipsContentEntity;
import com.lorvatro.lianairiji.util.entity.TipsContentViewBinder;
import com.lorvatro.lianairiji.util.entity.TitleEntity;
import com.lorvatro.lianairiji.util.entity.TitleViewBinder;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnbindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One column, so every row spans the full width.
     */
    private final static int SPAN_COUNT = 1;

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * Row models in display order; the span lookup reads this list by position, and the same list
     * is passed to the adapter.
     */
    List<Object> items = new ArrayList<Object>();
    private Button btn_unbind;

    private View rl_left_back;
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unbind);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        //多布局
        adapter = new MultiTypeAdapter();
        adapter.register(TitleEntity.class, new TitleViewBinder());
        adapter.register(TipsContentEntity.class, new TipsContentViewBinder());
        RecyclerViewNoBugGridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        // Every branch returns SPAN_COUNT, so each item takes a whole row whatever its type.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                } else if (item instanceof HistoryEntity) {
                    return SPAN_COUNT;
                } else {
                    return SPAN_COUNT;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);

        btn_unbind = findViewById(R.id.btn_unbind);
        btn_unbind.setOnClickListener(this);

        //请求服务器
        DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
        request(SealHttpAction.REQUEST_CODE_UNMATCH_TIPS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unbind:
                onUnbindDialogShow();
                break;
            case R.id.rl_left_back:
                finish();
                break;
        }
    }

    /**
     * Only the positive button sends the unbind request; the negative button does nothing beyond
     * the dialog closing.
     */
    public void onUnbindDialogShow() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_dialog_title));
        builder.setMessage(getString(R.string.unbind_dialog_content));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                //服务器
                DialogMaker.showProgressDialog(UnbindActivity.this, getString(R.string.text_load), false);
                request(SealHttpAction.REQUEST_CODE_UNBIND);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * Maps each request code to its server call; an unknown code yields null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_UNMATCH_TIPS:
                return action.unmatchTips();
            case SealHttpAction.REQUEST_CODE_UNBIND:
                return action.unmatchUnBind();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_UNMATCH_TIPS:
                try {
                    String info = (String) result;
                    JSONObject data = new JSONObject(info);
                    // status_code is read as a string and compared to "200"; any other value shows
                    // the server's message in a toast.
                    String status_code = data.getString("status_code");
                    if (status_code.equals("200")) {
                        // Rows are appended in a fixed order: header text, tips title, tips lines,
                        // remark title and remark text. A missing key throws before setItems, so
                        // the adapter is not refreshed and the error is only logged, while rows
                        // added before the failure stay in items.
                        JSONObject jsonObject = data.getJSONObject("data");
                        JSONObject headerObject = jsonObject.getJSONObject("header");
                        String header = headerObject.getString("content");
                        TipsContentEntity entity = new TipsContentEntity();
                        entity.setContent(header);
                        items.add(entity);

                        JSONObject tipsObject = jsonObject.getJSONObject("tips");
                        String title = tipsObject.getString("title");
                        TitleEntity titleEntity = new TitleEntity();
                        titleEntity.setTitle(title);
                        items.add(titleEntity);

                        // Tips lines are joined with newlines and the trailing newline is removed:
                        // ["a","b"] builds "a\nb\n" and ends as "a\nb"; an empty array leaves an
                        // empty string, which the length check skips.
                        StringBuffer stringBuffer = new StringBuffer();
                        JSONArray array = tipsObject.getJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            String content = array.getString(i);
                            stringBuffer.append(content + "\n");
                        }
                        String lastcontent = stringBuffer.toString();
                        if (lastcontent.length()>0){
                            lastcontent =  lastcontent.substring(0, lastcontent.length() - 1);
                        }
                        TipsContentEntity contentEntity = new TipsContentEntity();
                        contentEntity.setContent(lastcontent);
                        items.add(contentEntity);

                        JSONObject remark = jsonObject.getJSONObject("remark");
                        String remarkTitle = remark.getString("title");
                        TitleEntity remarkTitleEntity = new TitleEntity();
                        remarkTitleEntity.setTitle(remarkTitle);
                        items.add(remarkTitleEntity);

                        // Remark lines are concatenated with no separator, so ["a","b"] becomes
                        // "ab".
                        StringBuffer remarkBuffer = new StringBuffer();
                        JSONArray remarkArray = remark.getJSONArray("content");
                        for (int i = 0; i < remarkArray.length(); i++) {
                            String content = remarkArray.getString(i);
                            remarkBuffer.append(content);
                        }
                        TipsContentEntity remarkContentEntity = new TipsContentEntity();
                        remarkContentEntity.setContent(remarkBuffer.toString());
                        items.add(remarkContentEntity);

                        // The adapter gets the list and redraws once, after all five rows exist.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case SealHttpAction.REQUEST_CODE_UNBIND:
                try {
                    String info = (String) result;
                    JSONObject data = new JSONObject(info);
                    String status_code = data.getString("status_code");
                    // On success the server message is read with optString, which returns an empty
                    // string instead of throwing when it is missing, and the activity closes.
                    if (status_code.equals("200")) {
                        Toast.makeText(this, data.optString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A refused unbind keeps the screen open; getString throws here if message
                        // is missing, and that failure is only logged.
                        Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only closes the progress dialog; no message is shown and the list stays as it was.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

}
