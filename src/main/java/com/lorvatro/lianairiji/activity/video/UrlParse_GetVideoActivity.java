package com.lorvatro.lianairiji.activity.video;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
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
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 视频去水印: the user pastes a short-video share link, action.parseVideo(link) asks the parse
 * service chosen by the "switchRemark" preference (default "1") for the video behind it, and the
 * video address is shown with a copy button.
 *
 * The parse service's reply (the form of service "1"; the stub answers the same form):
 * <pre>
 * {"code":200,"msg":"解析成功","data":{"url":"https://.../video.mp4","title":"视频标题","cover":"https://.../cover.jpg"}}
 * </pre>
 * code may be a number or a numeric string; any code other than 200 shows msg. data.url is
 * required; data.title and data.cover are optional.
 */
public class UrlParse_GetVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PARSE_VIDEO = 22;

    private static final Pattern LINK_PATTERN = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private EditText et_link;
    private Button btn_paste;
    private Button btn_parse;
    private LinearLayout ll_result;
    private TextView tv_video_title;
    private TextView tv_video_url;
    private Button btn_copy;

    private SharedPreferencesSettings sps;

    /** The link being parsed; read by doInBackground. */
    private String link = "";
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_parse_video);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.tools_title_url_parse_video);
        rl_left_back.setOnClickListener(this);
        iv_left.setOnClickListener(this);

        et_link = (EditText) findViewById(R.id.et_link);
        btn_paste = (Button) findViewById(R.id.btn_paste);
        btn_parse = (Button) findViewById(R.id.btn_parse);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        tv_video_title = (TextView) findViewById(R.id.tv_video_title);
        tv_video_url = (TextView) findViewById(R.id.tv_video_url);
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
                pasteFromClipboard(this, et_link);
                break;
            case R.id.btn_parse:
                if (busy) {
                    return;
                }
                link = extractLink(et_link.getText().toString());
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
                copyToClipboard(this, tv_video_url.getText().toString().trim(), R.string.tools_toast_copied);
                break;
            default:
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case REQUEST_PARSE_VIDEO:
                return action.parseVideo(encode(link));
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        busy = false;
        if (isFinishing()) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PARSE_VIDEO:
                JSONObject data = parseVideoData(this, result);
                if (data == null) {
                    return;
                }
                String videoUrl = data.optString("url", "").trim();
                if (TextUtils.isEmpty(videoUrl)) {
                    Toast.makeText(this, R.string.tools_toast_no_video_url, Toast.LENGTH_SHORT).show();
                    return;
                }
                tv_video_title.setText(data.optString("title", ""));
                tv_video_url.setText(videoUrl);
                ll_result.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
        busy = false;
        if (!isFinishing()) {
            Toast.makeText(this, R.string.tools_toast_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first http(s) address in a pasted share text (share texts carry a description around the
     * link); the trimmed text itself when it holds none; "" for empty text.
     */
    public static String extractLink(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        Matcher matcher = LINK_PATTERN.matcher(trimmed);
        if (matcher.find()) {
            return matcher.group();
        }
        return trimmed;
    }

    /** URL-encodes a value for a query string (parseVideo and queryTask append it raw). */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * The "data" object of a parse-service reply whose code is 200 (see the class comment), or
     * null after showing msg (or a generic Toast) for any other reply.
     */
    public static JSONObject parseVideoData(Context context, Object result) {
        String message = null;
        try {
            if (result != null && !TextUtils.isEmpty((String) result)) {
                JSONObject jsonObject = new JSONObject((String) result);
                if (jsonObject.optInt("code", -1) == 200) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        return data;
                    }
                } else {
                    message = jsonObject.optString("msg", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(context, R.string.tools_toast_parse_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /** Puts the clipboard's first text item into the input, or Toasts when there is none. */
    public static void pasteFromClipboard(Context context, EditText target) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = null;
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                text = clip.getItemAt(0).coerceToText(context);
            }
        }
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(context, R.string.tools_toast_clipboard_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        target.setText(text);
        target.setSelection(target.getText().length());
    }

    /**
     * Copies the text to the clipboard and Toasts doneMessage; an empty text only Toasts that there
     * is nothing to copy. Returns whether it copied.
     */
    public static boolean copyToClipboard(Context context, String content, int doneMessage) {
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(context, R.string.tools_toast_nothing_to_copy, Toast.LENGTH_SHORT).show();
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", content));
        Toast.makeText(context, doneMessage, Toast.LENGTH_SHORT).show();
        return true;
    }
}
