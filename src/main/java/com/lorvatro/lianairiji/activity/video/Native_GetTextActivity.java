/*
 * Lets the user pick one local video, extract its audio track to an MP3, send that file to a
 * speech-recognition endpoint and show the recognised text, which can then be copied to the
 * clipboard. Control runs from a tap on the select panel, through login and free-use checks and a
 * storage permission request, to the Matisse picker, then onActivityResult, EpEditor.demuxer,
 * startUploadFile and the JSON response handler. A single DialogMaker progress dialog is opened
 * before demuxing and closed on every success or failure path of the demux and the upload.
 * ZZApplication.isShowAd switches on a VIP gate for copying and a per-phone free-use counter for
 * selecting videos.
 */
package com.lorvatro.lianairiji.activity.video;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.BaseActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.util.PermissionsUtils;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.util.local.DBHelper;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, copy and select views. The doInBackground,
 * onSuccess and onFailure overrides below are callbacks declared by BaseActivity.
 */
public class Native_GetTextActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;

    private Handler handler = new Handler();

    private TextView tv_base_title;
    private Button btn_copy;
    private RelativeLayout rl_tip_select_video;
    private RelativeLayout rl_video;

    private TextView tv_txt;
    private RelativeLayout rl_left_back;

    private DBHelper dbHelper;
    private SharedPreferencesSettings sps;

    // 顶部提示
    private TextView tv_intro;
    /**
     * Passed to Matisse.forResult and compared again in onActivityResult. Both uses must share
     * this value, or a picked video is ignored.
     */
    private final int REQUEST_VIDEO_CODE = 10;

    /**
     * Read only by doInBackground for the task-query request code.
     */
    private String taskId;

    // 提取字符串中的中文字符
    public static String getChinese(String content) {
        // Lowercasing leaves CJK characters unchanged. The pattern keeps only runs in U+4E00 to
        // U+9FFF and joins them in order, so "ab你好,c世界" gives "你好世界". Input with no match gives
        // "", and null input throws at toLowerCase.
        content = content.toLowerCase();
        String pattern = "[\\u4E00-\\u9FFF]+";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            sb.append(m.group());
        }
        return sb.toString();
    }

    private boolean isShow = false;

    //检测权限返回回调
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        // Runs once both storage permissions are granted. It opens Matisse for a single video
        // only, shown without other media types, portrait-locked and with originals disabled. The
        // pick comes back to onActivityResult under REQUEST_VIDEO_CODE, and both listeners only
        // log.
        @Override
        public void passPermissons() {
            //通过

            Matisse.from(Native_GetTextActivity.this)
                    .choose(MimeType.ofVideo(), false) // 选择 mime 的类型
                    .countable(true)
                    .captureStrategy(new CaptureStrategy(true, "com.lorvatro.wenantiqu.provider"))
                    .maxSelectable(1) // 图片選擇的最多數量
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f) // 縮放比例
                    .imageEngine(new GlideEngine())
                    .setOnSelectedListener((uriList, pathList) -> {
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    })
                    .showSingleMediaType(true)
                    .originalEnable(false)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .setOnCheckedListener(isChecked -> {
                        // 打印是否有選中原圖
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    })
                    .forResult(REQUEST_VIDEO_CODE);
        }

        // On denial a dialog offers to ask again. Its button calls chekPermissions with this same
        // callback, so a later grant still opens the picker.
        @Override
        public void forbitPermissons() {
            showQuanXianDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_get_text_from_native);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        dbHelper = new DBHelper(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("视频转文字");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        tv_txt = findViewById(R.id.tv_txt);
        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
        rl_tip_select_video = findViewById(R.id.rl_tip_select_video);
        rl_tip_select_video.setOnClickListener(this);
        rl_video = findViewById(R.id.rl_video);
        // The result panel stays hidden until the upload handler has text to show and makes it
        // visible.
        rl_video.setVisibility(View.GONE);
    }


    /*打开vip会员*/
    private void showNormalDialog2(String content) {
        // Builds a dialog that cannot be dismissed by back or an outside tap, so the user has to
        // choose. "去开通" opens VipPayActivity, and "取消" only closes the dialog through
        // AlertDialog's default dismiss-on-click.
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(Native_GetTextActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(content);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent lintent = new Intent(Native_GetTextActivity.this, VipPayActivity.class);
                        startActivity(lintent);
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Maps a BaseActivity request code to the matching action call. Any other code returns
        // null.
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_GET_VIDEO_SHORT:
                return action.parseVideo(videoUrl);
            case SealHttpAction.REQUEST_CODE_VIDEO_QUERY_TASK:
                return action.queryTask(taskId);

        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    //上传文件
    public void startUploadFile(String file_audio_path) {
        Log.e("xxx", "responseInfo.filePath==>" + file_audio_path);
        // The audio is sent as the multipart body field "file" by POST.
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(file_audio_path));
        // Timeout 1000 * 60 * 5 = 300000 ms, five minutes, to allow for long uploads.
        HttpUtils http = new HttpUtils(1000 * 60 * 5);
        http.send(HttpRequest.HttpMethod.POST, ZZApplication.host("http://asr.example/video/flashRecognizer"), params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Expects {"code":..,"message":..,"data":..}. "data" is read as a string and
                    // parsed again into an object holding the "flash_result" array.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Log.e("xxx", "responseInfo.result==>" + responseInfo.result);
                    int nCode = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    // Only code 200 counts as success. Any other code shows the server's "message"
                    // as a toast.
                    if (nCode == 200) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObjData = new JSONObject(data);
                        JSONArray jsonArraydata = jsonObjData.getJSONArray("flash_result");
                        // Only the first flash_result entry's text is used. An empty array throws
                        // JSONException and falls to the catch below.
                        JSONObject jsonobject_one = jsonArraydata.getJSONObject(0);
                        String text = jsonobject_one.getString("text");
                        DialogMaker.dismissProgressDialog();
                        rl_video.setVisibility(View.VISIBLE);
                        tv_txt.setText(text);
                        tv_txt.setMovementMethod(ScrollingMovementMethod.getInstance());
                        // The text is stored locally under the phone saved at login, with the
                        // current time. The default "" is used when no phone is stored.
                        String masterNumber = sps.getPreferenceValue("userPhone", "");
                        dbHelper.insertWenAn(masterNumber, text, TimeUtils.getCurrTime());
                    } else {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(Native_GetTextActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing key, closes the dialog and reports
                    // "提取失败" instead of crashing.
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(Native_GetTextActivity.this, "提取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                // Network or HTTP failure: close the dialog and show the library's message string
                // s.
                DialogMaker.dismissProgressDialog();
                Toast.makeText(Native_GetTextActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // The percentage is current / total in float, times 100, truncated. For example,
                // 2,500,000 of 10,000,000 bytes gives 25, shown as "提取音频中..25%".
                int progress = (int) (((float) current / total) * 100);
                // A 0% reading is skipped, so the dialog keeps its earlier text until the first
                // real progress arrives.
                if (progress > 0) {
                    String per = progress + "%";
                    String content = "提取音频中.." + per;
                    DialogMaker.updateLoadingMessage(content);
                    Log.e("xxx", "current/total=" + current + "/" + total);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy://手动复制
                // When isShowAd is set, copying needs vipState equal to "1", and others get the
                // VIP dialog. Without it, copying is open to all. Both paths copy the trimmed
                // result text.
                if (ZZApplication.isShowAd) {
                    sps.getPreferenceValue("uuid", "");
                    sps.getPreferenceValue("token", "");
                    String vipState = sps.getPreferenceValue("vipState", "").trim();
                    if ("1".equals(vipState)) {
                        String getToClip = tv_txt.getText().toString().trim();
                        String copyText = "";
                        if (!TextUtils.isEmpty(getToClip)) {
                            copyText = getToClip;
                        }
                        // The text is placed as plain text under the label "Label", replacing the
                        // current clipboard content.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Label", copyText);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                    } else {
                        showNormalDialog2("开通VIP会员，解锁下载");
                    }
                } else {
                    String getToClip = tv_txt.getText().toString().trim();
                    String copyText = "";
                    if (!TextUtils.isEmpty(getToClip)) {
                        copyText = getToClip;
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", copyText);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_tip_select_video:
                // Both a token and a phone must be stored before a video can be picked. Otherwise
                // the login screen opens.
                String tokenId = sps.getPreferenceValue("token", "");
                String getPhone = sps.getPreferenceValue("userPhone", "");
                // Returns before any counter row is read or written when noDoubleClick() reports
                // false.
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                if (ZZApplication.isShowAd) {
                    if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(getPhone)) {
                        //判断对应手机是否已经存在
                        if (dbHelper.isExists(getPhone)) {
                            String getCountStr = dbHelper.getCount3(getPhone);
                            int count = Integer.parseInt(getCountStr);
                            int counts = 0;
                            counts = counts + count;
                            String vipState = sps.getPreferenceValue("vipState", "").trim();
                            // VIP users skip counting and go straight to the permission check.
                            if ("1".equals(vipState)) {//看是否会员
                                String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionsUtils.getInstance().chekPermissions(this, mPermissionList, permissionsResult);
                            } else {
                                // Non-VIP users get two uses. If "1" is stored, counts becomes 2,
                                // which is saved and the picker opens. The next tap reads "2" and
                                // shows the VIP dialog.
                                if (counts >= 2) {//用完次数就不能做了
                                    showNormalDialog2("免费次数已经使用完，解锁会员可享受无限次数");
                                    return;
                                } else {
                                    // The count is saved before the permission request, so a use
                                    // is counted even if the user then denies permission or
                                    // cancels the picker.
                                    counts++;
                                    // 更新数据
                                    dbHelper.updateRemark3(getPhone, String.valueOf(counts));
                                    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    PermissionsUtils.getInstance().chekPermissions(this, mPermissionList, permissionsResult);
                                }
                            }
                        } else {
                            //插入数据
                            dbHelper.insert(getPhone);
                            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            PermissionsUtils.getInstance().chekPermissions(this, mPermissionList, permissionsResult);
                        }
                    } else {
                        Intent intent = new Intent(this, LoginMainActivity.class);
                        startActivity(intent);
                    }
                } else {//其余应用
                    // When isShowAd is off, only the login check applies and there is no counting.
                    if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(getPhone)) {
                        String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionsUtils.getInstance().chekPermissions(this, mPermissionList, permissionsResult);
                    } else {
                        Intent intent = new Intent(this, LoginMainActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rl_left_back:
            // Both back views close the screen.
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    //Android6.0之后需要动态获取权限,重写回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionsUtils. This is how a runtime prompt's answer
        // reaches permissionsResult and so the picker or the denial dialog.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * videoUrl is read only by doInBackground. videoPath and audioPath are filled in
     * onActivityResult and the demux callback.
     */
    private String videoUrl = "";
    private String videoPath = "";
    private String audioPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or null data is ignored. get(0) is enough
        // because maxSelectable is 1.
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK && data != null) {
            Uri rawPath = Matisse.obtainResult(data).get(0);
            // The picked Uri becomes a filesystem path, because getLocalVideoDuration and
            // EpEditor.demuxer both take a String path.
            videoPath = UriUtils.getPath(this, rawPath);
            int durationSeconds = getLocalVideoDuration(videoPath);
            // Limit is 15 * 60 = 900 seconds. A 900 s video passes and a 901 s one is rejected. An
            // unreadable duration returns 0 and passes.
            if (durationSeconds > 15 * 60) {
                Toast.makeText(this, "超过15分钟视频时长限制", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog cannot be cancelled. Only the demux failure path or the upload
                // callbacks close it.
                DialogMaker.showProgressDialog(this, "提取音频中...", false);
                // Output goes to an EpMedia folder at the external storage root, which is created
                // when absent.
                String audioDir = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
                File file = new File(audioDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The current millisecond time in the file name gives each extraction its own
                // file.
                String path = audioDir + System.currentTimeMillis() + "out.mp3";
                EpEditor.demuxer(videoPath, path, EpEditor.Format.MP3, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        audioPath = path;
                        // Callbacks move to the UI thread through runOnUiThread before they start
                        // the upload or touch the dialog and toasts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startUploadFile(audioPath);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(Native_GetTextActivity.this, "提取音频失败!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Demux progress is not shown. The dialog keeps its fixed text until upload
                    // progress replaces it.
                    @Override
                    public void onProgress(float progress) {

                    }

                });
            }
        }
    }

    /**
     * METADATA_KEY_DURATION is in milliseconds, and integer division truncates, so 90500 ms gives
     * 90. Any failure returns 0, such as a bad path or null metadata, which makes parseInt throw.
     */
    public static int getLocalVideoDuration(String videoPath) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件路径获取时长（秒）
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(time) / 1000;
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                // The retriever is released in finally on both paths. Its own exception is only
                // logged, so the method still returns.
                retriever.release();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return duration;
    }


    //权限对话框
    private void showQuanXianDialog() {
        // "开启" sits on the negative button and asks for the same permissions again with
        // permissionsResult. "取消" on the positive button only closes the dialog.
        final android.app.AlertDialog.Builder normalDialog =
                new android.app.AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("您未授予存储权限，文案提取功能无法正常使用，现在开启?");
        normalDialog.setNegativeButton("开启",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionsUtils.getInstance().chekPermissions(Native_GetTextActivity.this, mPermissionList, permissionsResult);
                    }
                });
        normalDialog.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    private ProgressDialog mProgressDialog;
}
