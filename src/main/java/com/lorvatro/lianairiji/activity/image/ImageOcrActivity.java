/*
 * Recognises text in one picked or photographed image and shows it for copying. A tap on the
 * select area passes a double-tap guard and a login check, then selectMode sets mode and, when ads
 * are shown, requires VIP before asking for storage and camera permissions. The granted callback
 * opens the Matisse picker; onActivityResult resolves the file path into imagePath and posts
 * message 1 to mHandle, which shows a progress dialog and calls startUploadImageFile. The upload
 * stores the returned fileUrl in imageUrl and calls request with the OCR code, so doInBackground
 * sends imageUrl and mode, and onSuccess parses the reply by mode, shows the text and saves it to
 * the local database.
 */
package com.lorvatro.lianairiji.activity.image;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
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
import com.lorvatro.lianairiji.activity.video.UriUtils;
import com.lorvatro.lianairiji.util.PermissionsUtils;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.util.local.DBHelper;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.iosdialog.ActionSheetDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//图片转文字
public class ImageOcrActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Given its title in onCreate.
     */
    private TextView tv_base_title;
    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private RelativeLayout rl_tip_select_image;


    private RelativeLayout rl_result;
    private TextView tv_txt;

    private Button btn_copy;

    private SharedPreferencesSettings sps;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_ocr);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        dbHelper = new DBHelper(this);
        sps = new SharedPreferencesSettings(this);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);


        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText("图片转文字");
        iv_left = (ImageView) findViewById(R.id.iv_left);

        iv_left.setOnClickListener(this);

        rl_left_back.setOnClickListener(this);

        rl_tip_select_image = (RelativeLayout) findViewById(R.id.rl_tip_select_image);
        rl_tip_select_image.setOnClickListener(this);

        rl_result = (RelativeLayout) findViewById(R.id.rl_result);
        tv_txt = findViewById(R.id.tv_txt);

        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
    }


    /**
     * Reads the imageUrl and mode fields, so both must be set before
     * request(SealHttpAction.REQUEST_CODE_OCR) is called, as startUploadImageFile does; any other
     * code yields null.
     */
    @Override
    public Object doInBackground(int requstCode, String id) throws HttpException {
        switch (requstCode) {
            case SealHttpAction.REQUEST_CODE_OCR:
                return action.imageOcr(imageUrl, mode);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requstCode, Object result) {
        // Dismissed first so every reply closes the dialog opened by mHandle; a null result just
        // closes it with no message.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requstCode) {
                case SealHttpAction.REQUEST_CODE_OCR:
                    try {
                        // The reply is treated as a JSON string; a cast or parse error, or a
                        // missing field, goes to the catch and shows "识别失败".
                        String str = (String) result;
                        JSONObject jsonObject = new JSONObject(str);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // Mode "1" reads three levels: top "data", then its "data", then the
                            // "results" array, each level read with getString and parsed again;
                            // the "text" of every result is concatenated with no separator, e.g.
                            // "ab" and "cd" give "abcd", and an empty array shows and saves "".
                            if ("1".equals(mode)) {
                                String resultStr = jsonObject.getString("data");
                                JSONObject jsonObjectData = new JSONObject(resultStr);
                                String resultsData = jsonObjectData.getString("data");
                                JSONObject jsonObjectDataInfo = new JSONObject(resultsData);
                                JSONArray jsonArray = jsonObjectDataInfo.getJSONArray("results");
                                StringBuffer stringBuffer = new StringBuffer();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectResult = jsonArray.getJSONObject(i);
                                    stringBuffer.append(jsonObjectResult.getString("text"));
                                }
                                tv_txt.setText(stringBuffer.toString());
                                // Lets a long result scroll inside the TextView.
                                tv_txt.setMovementMethod(ScrollingMovementMethod.getInstance());

                                // Saving happens here on recognition, with the stored phone and
                                // current time, which is why the copy button does not save again.
                                String phone = sps.getPreferenceValue("userPhone", "");
                                String currTime = TimeUtils.getCurrTime();
                                dbHelper.insertWenAn(phone, stringBuffer.toString(), currTime);

                            } else if ("2".equals(mode) || "3".equals(mode) || "4".equals(mode)) {
                                String resultStr = jsonObject.getString("data");
                                JSONObject resultJson = new JSONObject(resultStr);
                                String txt = resultJson.getString("content");
                                tv_txt.setText(txt);
                                tv_txt.setMovementMethod(ScrollingMovementMethod.getInstance());
                                String phone = sps.getPreferenceValue("userPhone", "");
                                String currTime = TimeUtils.getCurrTime();
                                dbHelper.insertWenAn(phone, txt, currTime);
                            }
                        } else {
                            // A non-200 reply shows the server's message; if "message" is absent
                            // the catch shows "识别失败" instead.
                            String message = jsonObject.getString("message");
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "识别失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requstCode, int state, Object result) {
        // A failed OCR request only closes the dialog; no message is shown.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Shared between steps: imagePath is set in onActivityResult and read by startUploadImageFile,
     * imageUrl is set by the upload and read by doInBackground, and mode starts at "3" and is set
     * by selectMode before it is read in doInBackground and onSuccess.
     */
    String imagePath = "";
    String imageUrl = "";
    String mode = "3";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.rl_tip_select_image:
                String tokenId = sps.getPreferenceValue("token", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                // The guard covers both the login redirect and the mode sheet, so a quick second
                // tap opens neither.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                        Intent intent = new Intent(this, LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        selectMode();
                    }
                }
                break;
            case R.id.btn_copy:
                // Copy has no double-tap guard and writes nothing to the database, since the text
                // was already saved when it was recognised.
                String content = tv_txt.getText().toString().trim();
                content = TextUtils.isEmpty(content) ? "" : content;

                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "可复制的内容为空", Toast.LENGTH_LONG).show();
                    return;
                }
                //0.获得剪贴板管理器
                ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 1.创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                ClipData mClipData = ClipData.newPlainText("Label", content);
                // 2.把数据集添加到剪贴板
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Opens the picker for exactly one image, with camera capture enabled; forResult(1) matches
     * the request code checked in onActivityResult. forbitPermissons is empty, so a denial leaves
     * the screen as it was.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            Matisse.from(ImageOcrActivity.this)
                    .choose(MimeType.ofImage())
                    .countable(true)//true:选中后显示数字;false:选中后显示对号
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true, "com.lorvatro.wenantiqu.provider"))
                    .maxSelectable(1)//最大选择数量为1
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)//缩放比例
                    .imageEngine(new GlideEngine())
                    .setOnSelectedListener((uriList, pathList) -> {
                        // Both picker listeners only log.
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    })
                    .showSingleMediaType(true)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .setOnCheckedListener(isChecked -> {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    })
                    .forResult(1);
        }

        @Override
        public void forbitPermissons() {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets PermissionsUtils match the request and call permissionsResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /** 调用PermissionsUtils类中的申请权限的结果回调方法 */
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Only what == 1 is handled: it shows the loading dialog, then starts the upload, so the
     * dialog is up before any network call begins.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (1 == what) {
                DialogMaker.showProgressDialog(ImageOcrActivity.this, getString(R.string.text_loading), false);
                startUploadImageFile();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the picker's forResult(1); a cancelled pick with null data
        // does nothing, and get(0) relies on maxSelectable(1).
        if (requestCode == 1) {
            if (data != null) {
                List<Uri> result = Matisse.obtainResult(data);
                Uri uri = result.get(0);
                imagePath = UriUtils.getRealFilePath(this, uri);
                File f = new File(imagePath);
                // If no file exists at the resolved path, imagePath is reset to "" and an error
                // toast replaces the upload.
                if (f.exists()) {
                    mHandle.sendEmptyMessage(1);
                } else {
                    imagePath = "";
                    Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The superclass sees every result after the picker result is handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The image is posted as the multipart field "file" with a 30000 ms timeout. On code 200, the
     * first data entry's fileUrl becomes imageUrl and request(SealHttpAction.REQUEST_CODE_OCR) starts recognition. The progress
     * dialog then stays open until that request's onSuccess or onFailure dismisses it.
     */
    public void startUploadImageFile() {
        String url = ZZApplication.host("https://upload.example/file/uploadFile?");
        final RequestParams params = new RequestParams();
        final File file = new File(imagePath);
        params.addBodyParameter("file", file);
        HttpUtils mHttpUtils = new HttpUtils(30000);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String upLoadResult = responseInfo.result;
                    // Prefixing "" turns a null body into the text "null", which fails JSON
                    // parsing and reaches the JSONException catch.
                    upLoadResult = "" + upLoadResult;
                    try {
                        JSONObject jsonObject = new JSONObject(upLoadResult);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            JSONObject uploadedFile = jsonArray.getJSONObject(0);
                            // Only the first uploaded entry is used; imageUrl is overwritten on
                            // each upload and must be set before request, because doInBackground
                            // reads it.
                            imageUrl = uploadedFile.getString("fileUrl");
                            request(SealHttpAction.REQUEST_CODE_OCR);
                        } else {
                            // A non-200 upload ends the flow here, so the dialog must be closed
                            // now; no OCR request follows.
                            DialogMaker.dismissProgressDialog();
                            String message = jsonObject.getString("message");
                            Toast.makeText(ImageOcrActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON or lacks code or message lands here. Other
                        // exceptions, such as a missing data array, fall through to the outer
                        // catch. Both dismiss the dialog and report the upload failure.
                        e.printStackTrace();
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(ImageOcrActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(ImageOcrActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                // A transport failure shows the library's message text and stops before OCR.
                DialogMaker.dismissProgressDialog();
                Toast.makeText(ImageOcrActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is passed to the superclass and not shown.
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /*
     *将bitmap转换为Base64字符串
     */
    public String bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded.
     */
    public Bitmap file2Bitmap(String file) {
        return BitmapFactory.decodeFile(file);
    }

    /**
     * Not cancellable by back or outside touch; the positive button opens VipPayActivity, and the
     * negative button only closes the dialog.
     */
    private void showNormalDialog2(String msg) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ImageOcrActivity.this, VipPayActivity.class);
                        startActivity(intent);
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

    /**
     * Both items set mode first and then pass the same gate, so choosing an item and declining the
     * VIP dialog still leaves mode changed. When ads are shown, vipState must equal "1" after
     * trimming; otherwise the VIP dialog replaces the permission request.
     */
    public void selectMode() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("手写文字识别", ActionSheetDialog.SheetItemColor.Green,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mode = "3";
                        if (ZZApplication.isShowAd) {
                            String vipState = sps.getPreferenceValue("vipState", "");
                            vipState = vipState.trim();
                            if ("1".equals(vipState)) {
                                String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, permission, permissionsResult);
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, permission, permissionsResult);
                        }
                    }
                });
        actionSheetDialog.addSheetItem("通用文字识别", ActionSheetDialog.SheetItemColor.Green,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mode = "2";
                        if (ZZApplication.isShowAd) {
                            String vipState = sps.getPreferenceValue("vipState", "");
                            vipState = vipState.trim();
                            if ("1".equals(vipState)) {
                                String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, permission, permissionsResult);
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, permission, permissionsResult);
                        }
                    }
                });
        // The sheet can be cancelled by back or by touching outside, leaving mode unchanged.
        actionSheetDialog.show();
    }
}
