package com.lorvatro.lianairiji.activity.video;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.BaseActivity;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.util.local.DBHelper;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * 链接提取文案: the user pastes a short-video share link; the video is parsed, then the backend's
 * recognition task for it is polled until its text is ready. The text is shown with a button that
 * copies it and saves it to the history (wenan_infos, for the current "userPhone").
 *
 * Step 1, action.parseVideo(link) (request 22), the parse service's reply (see
 * UrlParse_GetVideoActivity):
 * <pre>
 * {"code":200,"msg":"解析成功","data":{"url":"https://.../video.mp4","title":"..","cover":"..","task_id":"optional"}}
 * </pre>
 * The task id is data.task_id when present and not empty, otherwise the video address data.url;
 * either is URL-encoded into /video/queryBaiDuAudioTask?taskId=...
 *
 * Step 2, action.queryTask(taskId) (request 23), sent at once and then every 2 s, at most 30 times:
 * <pre>
 * {"status_code":200,"msg":"..","data":{"status":"done","text":"识别出的文案"}}   finished: the text is shown
 * {"status_code":200,"data":{"status":"running"}}                                 not yet: asked again in 2 s
 * {"status_code":200,"data":{"status":"failed","msg":"..."}}                      stops with a Toast
 * {"status_code":500,"msg":"..."}                                                 stops with a Toast of msg
 * </pre>
 * Any status other than "done" or "failed" (e.g. "waiting", "running") counts as not yet; after the
 * 30th such answer the polling stops with a time-out Toast.
 */
public class UrlParse_GetTextActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PARSE_VIDEO = 22;
    private static final int REQUEST_QUERY_TASK = 23;

    /** Delay between two queryTask calls. */
    public static final long POLL_INTERVAL_MS = 2000;
    /** The most queryTask calls made for one link. */
    public static final int MAX_POLLS = 30;

    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private EditText et_link;
    private Button btn_paste;
    private Button btn_parse;
    private LinearLayout ll_result;
    private TextView tv_txt;
    private Button btn_copy;

    private SharedPreferencesSettings sps;
    private DBHelper dbHelper;

    private final Handler handler = new Handler();

    /** State read by doInBackground. */
    private String link = "";
    private String taskId = "";
    private int pollCount = 0;
    private boolean busy = false;
    /** The text shown has already been saved to the history by a copy. */
    private boolean saved = false;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                queryTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_parse_text);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbHelper = new DBHelper(this);

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.tools_title_url_parse_text);
        rl_left_back.setOnClickListener(this);
        iv_left.setOnClickListener(this);

        et_link = (EditText) findViewById(R.id.et_link);
        btn_paste = (Button) findViewById(R.id.btn_paste);
        btn_parse = (Button) findViewById(R.id.btn_parse);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        tv_txt = (TextView) findViewById(R.id.tv_txt);
        btn_copy = (Button) findViewById(R.id.btn_copy);
        btn_paste.setOnClickListener(this);
        btn_parse.setOnClickListener(this);
        btn_copy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_paste:
                UrlParse_GetVideoActivity.pasteFromClipboard(this, et_link);
                break;
            case R.id.btn_parse:
                if (busy) {
                    return;
                }
                link = UrlParse_GetVideoActivity.extractLink(et_link.getText().toString());
                if (TextUtils.isEmpty(link)) {
                    Toast.makeText(this, R.string.tools_toast_link_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                busy = true;
                ll_result.setVisibility(View.GONE);
                DialogMaker.showProgressDialog(this, getString(R.string.tools_loading_parse), false);
                request(REQUEST_PARSE_VIDEO);
                break;
            case R.id.btn_copy:
                String content = tv_txt.getText().toString().trim();
                if (UrlParse_GetVideoActivity.copyToClipboard(this, content, R.string.tools_toast_copied_saved)
                        && !saved) {
                    //保存到数据库
                    String userPhone = sps.getPreferenceValue("userPhone", "");
                    dbHelper.insertWenAn(userPhone, content, TimeUtils.getCurrTime());
                    saved = true;
                }
                break;
            default:
                break;
        }
    }

    private void queryTask() {
        pollCount++;
        DialogMaker.updateLoadingMessage(getString(R.string.tools_loading_extract) + "(" + pollCount + "/" + MAX_POLLS + ")");
        request(REQUEST_QUERY_TASK);
    }

    /** Ends a run: no further polls, the dialog closed, a new link may be submitted. */
    private void stop(String toast) {
        handler.removeCallbacks(pollRunnable);
        DialogMaker.dismissProgressDialog();
        busy = false;
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case REQUEST_PARSE_VIDEO:
                return action.parseVideo(UrlParse_GetVideoActivity.encode(link));
            case REQUEST_QUERY_TASK:
                return action.queryTask(UrlParse_GetVideoActivity.encode(taskId));
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        if (isFinishing()) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        switch (requestCode) {
            case REQUEST_PARSE_VIDEO:
                JSONObject data = UrlParse_GetVideoActivity.parseVideoData(this, result);
                if (data == null) {
                    stop(null);
                    return;
                }
                String videoUrl = data.optString("url", "").trim();
                String givenTaskId = data.optString("task_id", "").trim();
                if (TextUtils.isEmpty(givenTaskId) && TextUtils.isEmpty(videoUrl)) {
                    stop(getString(R.string.tools_toast_no_video_url));
                    return;
                }
                taskId = TextUtils.isEmpty(givenTaskId) ? videoUrl : givenTaskId;
                pollCount = 0;
                DialogMaker.updateLoadingMessage(getString(R.string.tools_loading_extract));
                queryTask();
                break;
            case REQUEST_QUERY_TASK:
                onTaskReply(result);
                break;
            default:
                break;
        }
    }

    private void onTaskReply(Object result) {
        try {
            JSONObject jsonObject = new JSONObject((String) result);
            if (jsonObject.optInt("status_code", -1) != 200) {
                String msg = jsonObject.optString("msg", "");
                stop(TextUtils.isEmpty(msg) ? getString(R.string.tools_toast_task_failed) : msg);
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            String status = data == null ? "" : data.optString("status", "");
            if ("done".equals(status)) {
                String text = data.optString("text", "");
                stop(null);
                saved = false;
                tv_txt.setText(text);
                ll_result.setVisibility(View.VISIBLE);
            } else if ("failed".equals(status)) {
                String msg = data.optString("msg", "");
                stop(TextUtils.isEmpty(msg) ? getString(R.string.tools_toast_task_failed) : msg);
            } else if (pollCount >= MAX_POLLS) {
                stop(getString(R.string.tools_toast_task_timeout));
            } else {
                handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stop(getString(R.string.tools_toast_task_failed));
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        if (isFinishing()) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        stop(getString(R.string.tools_toast_network_error));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(pollRunnable);
        if (busy) {
            DialogMaker.dismissProgressDialog();
        }
        super.onDestroy();
    }
}
