/*
 * Lets the user edit their profile (avatar, nickname, gender and birthday), prefilled from values
 * cached in SharedPreferences under keys such as userName, gender and birthDay. Changing the
 * avatar runs a permission check, then the Matisse picker with request code 1, then
 * onActivityResult, a Handler message and startUploadImageFile, which uploads the file with
 * AliOSSUtil and keeps the returned path in imageUrl. Nothing is sent to the profile endpoint
 * until the save button is pressed: onClick copies the form into the nickname, sexy and birthday
 * fields, and doInBackground sends them together with imageUrl. A reply whose status_code is "200"
 * closes the screen, and any other reply shows its message.
 */
package com.lorvatro.lianairiji.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.video.UriUtils;
import com.lorvatro.lianairiji.util.AES128;
import com.lorvatro.lianairiji.util.PermissionsUtils;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.alioss.AliOSSUtil;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.util.log.Logger;
import com.lorvatro.lianairiji.widgets.CircleImageView;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviseInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mHeaderLayout;
    private CircleImageView mSrivEditHeader;
    private EditText mNickname;
    private RelativeLayout mNicknameLayout;
    private Button mBtnEditSave;
    private TextView mTvEditGender, tv_right, tv_base_title;
    private SharedPreferencesSettings sps;
    private RelativeLayout genderlayout;
    private RelativeLayout birthdaylayout;
    private ImageView iv_left;


    private String birthday = "";
    /**
     * Local path of the picked avatar. It stays empty until a pick resolves to an existing file,
     * and is reset to empty when the resolved file is missing.
     */
    private String imagePath = "";
    private String nickname = "";
    private String base64Face = "";

    /**
     * Gender code sent to the server. Each save sets it to "1" for the text_nan label, "2" for the
     * text_niv label and "0" for anything else.
     */
    String sexy = "0";

    /**
     * 头像上传成功后，后台返回的url
     */
    String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_edit_info);

        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);

        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.edit_info);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);

        initView();
    }

    private void initView() {
        mSrivEditHeader = (CircleImageView) findViewById(R.id.sriv_edit_header);
        mHeaderLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        mNickname = (EditText) findViewById(R.id.nickname);
        mNicknameLayout = (RelativeLayout) findViewById(R.id.nicknameLayout);
        mTvEditGender = (TextView) findViewById(R.id.tv_edit_gender);
        mBtnEditSave = (Button) findViewById(R.id.btn_edit_save);
        genderlayout = (RelativeLayout) findViewById(R.id.genderlayout);
        birthdaylayout = (RelativeLayout) findViewById(R.id.birthdaylayout);
        tv_edit_birthday = (TextView) findViewById(R.id.tv_edit_birthday);


        genderlayout.setOnClickListener(this);
        mBtnEditSave.setOnClickListener(this);
        mNicknameLayout.setOnClickListener(this);
        mHeaderLayout.setOnClickListener(this);
        birthdaylayout.setOnClickListener(this);

        // Every cached value defaults to an empty string, so a fresh install shows an empty form
        // apart from the nickname fallback below.
        String userurl = sps.getPreferenceValue("userUrl", "");
        String userName = sps.getPreferenceValue("userName", "");
        String gender = sps.getPreferenceValue("gender", "");
        String userCode = sps.getPreferenceValue("userCode", "");
        String birthDay = sps.getPreferenceValue("birthDay", "");
        try {

            // If the cached URL fails to load, Glide shows the icd_mine_head drawable in its
            // place. Because the disk cache strategy is ALL, both the source and the resized image
            // are cached.
            RequestOptions opt = new RequestOptions().centerCrop()
                    .error(R.mipmap.icd_mine_head)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this)
                    .load(userurl)
                    .apply(opt)
                    .into(mSrivEditHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no cached name, the field is prefilled with the app name followed by the user code;
        // for example, code "42" gives the app name plus "42". Saving then sends that text as the
        // nickname.
        nickname = userName;
        if (TextUtils.isEmpty(userName)) {
            nickname = getString(R.string.app_name) + userCode;
        }
        mNickname.setText(nickname);
        // The gender codes match the mapping used on save. Any other value, including an empty
        // one, leaves the label as the layout set it. The literal "0" label matches neither string
        // resource, so saving maps it back to "0".
        if ("0".equals(gender)) {
            mTvEditGender.setText("未知");
        } else if ("1".equals(gender)) {
            mTvEditGender.setText(getResources().getString(R.string.text_nan));
        } else if ("2".equals(gender)) {
            mTvEditGender.setText(getResources().getString(R.string.text_niv));
        }

        // Both "0" and an empty value count as no birthday set.
        if (TextUtils.isEmpty(birthDay) || "0".equals(birthDay)) {
            tv_edit_birthday.setText("");
        } else {
            tv_edit_birthday.setText(birthDay);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_left:
                finish();
                break;
            case R.id.headerLayout:
                //修改头像

                String[] mPerList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Asks for storage and camera access together. If all are granted,
                // PermissionsUtils calls passPermissons, which opens the picker; forbitPermissons
                // does nothing, so a denial leaves the screen unchanged.
                PermissionsUtils.getInstance().chekPermissions(this, mPerList, permissionsResult);

                break;
            case R.id.genderlayout:
                //修改性别
                showDilogMenu(ReviseInfoActivity.this);
                break;
            case R.id.birthdaylayout:
                //修改生日
                showDatePickerDialog();
                break;
            case R.id.btn_edit_save:
                //更新资料到服务器
                nickname = mNickname.getText().toString().trim();
                // The birthday label holds either the cached value or the yyyyMMdd string written
                // by the date picker, and it is sent exactly as shown.
                birthday = tv_edit_birthday.getText().toString().trim();
                if (TextUtils.isEmpty(birthday)) {
                    birthday = "";
                }


                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(this, getString(R.string.must_nickname), Toast.LENGTH_SHORT).show();
                    return;
                }

                // This dialog stays up until onSuccess or onFailure dismisses it.
                DialogMaker.showProgressDialog(ReviseInfoActivity.this,
                        getString(R.string.text_upload),
                        true);

                // The gender is worked out from the label text rather than from separate state.
                // For example, a label equal to text_niv gives sexy "2".
                String gender = mTvEditGender.getText().toString().trim();
                sexy = "0";
                if (getResources().getString(R.string.text_niv).equals(gender)) {
                    sexy = "2";
                }
                if (getResources().getString(R.string.text_nan).equals(gender)) {
                    sexy = "1";
                }

                // The task id passed here is the one that doInBackground and onSuccess switch on.
                request(SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO);


                break;


            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsUtils receives the outcome here, so it can call the permissionsResult
        // callback that was passed to chekPermissions.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }


    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // Opens an image-only picker limited to one selection, with in-picker camera capture
            // written through the FileProvider authority packageName + ".provider". The result
            // arrives in onActivityResult under request code 1.
            Matisse.from(ReviseInfoActivity.this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .capture(true)
                    .captureStrategy(
                            new CaptureStrategy(true, getPackageName() + ".provider"))
                    .maxSelectable(1)//选择单张图片
                    .gridExpectedSize(
                            getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .setOnSelectedListener((uriList, pathList) -> {
                        // The selection and check listeners only log; the chosen image is read
                        // from the result intent.
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    })
                    .showSingleMediaType(true)
                    .originalEnable(true)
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and the presence of result data are checked; resultCode is not.
        if (requestCode == 1 && data != null) {
            List<Uri> list = Matisse.obtainResult(data);
            // Only the first URI is used, which matches maxSelectable(1). UriUtils turns it into a
            // filesystem path so that File and BitmapFactory can read it.
            imagePath = UriUtils.getRealFilePath(ReviseInfoActivity.this, list.get(0));
            Log.e("xxx", "imagePath->" + imagePath);

            if (new File(imagePath).exists()) {
                File file = new File(imagePath);
                // The decoded bitmap only serves as a check: a null result means the file is not
                // an image that can be decoded, and no upload starts.
                Bitmap bitmap = file2Bitmap(imagePath);
                if (bitmap == null) {
                    Toast.makeText(ReviseInfoActivity.this, "图片不适合设置为头像，请更换图片", Toast.LENGTH_SHORT).show();
                } else {
                    // The upload is started through message 1 on mHandle, which shows a
                    // non-cancelable progress dialog before uploading.
                    mHandle.sendEmptyMessage(1);

                    try {
                        RequestOptions opt = new RequestOptions().centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        // The preview is loaded from the local file straight away, before the
                        // upload finishes; the server is only told about the new avatar on save.
                        Glide.with(this)
                                .load(imagePath)
                                .apply(opt)
                                .into(mSrivEditHeader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                imagePath = "";
                Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Created with the no-argument constructor, this Handler binds to the looper of the thread
     * that builds the activity, which is the main thread. Message 1 is the only one it acts on.
     */
    private Handler mHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (1 == msg.what) {
                DialogMaker.showProgressDialog(ReviseInfoActivity.this,
                        getString(R.string.upload_loading),
                        false);
                startUploadImageFile();
            }


        }
    };


    //*******************************************************************************************************************
    //**************************************************** 请求接口 ****************************************************
    //*******************************************************************************************************************


    @Override
    public Object doInBackground(int taskId, String t) throws HttpException {
        switch (taskId) {
            case SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO:
                // imageUrl is still the empty string when no avatar upload has succeeded on this
                // screen.
                return action.updateUserData(nickname, sexy, birthday, imageUrl);

            default:
                break;
        }


        return null;
    }

    @Override
    public void onSuccess(int taskId, Object object) {

        // The dialog is dismissed before the null check, so it closes even when there is no reply
        // to handle.
        DialogMaker.dismissProgressDialog();

        if (object == null) {
            return;
        }
        switch (taskId) {
            case SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO:
                try {
                    String result = (String) object;
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string for a missing key. A reply without
                    // status_code therefore takes the else branch and toasts whatever message
                    // holds, which may be empty.
                    if (jsonObject.optString("status_code").equals("200")) {
                        finish();
                    } else {
                        Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }

                break;


        }

    }


    @Override
    public void onFailure(int taskId, int statusCode, Object object) {
        // Runs the base class failure handling first, then closes the progress dialog shown by the
        // save or upload.
        super.onFailure(taskId, statusCode, object);
        DialogMaker.dismissProgressDialog();

    }


    /**
     * 解密返回的jsonObject
     *
     * @param encrypedString
     * @return
     */
    public String afterRequestDealAES(String encrypedString) {
        // When encryption is off, the input is returned unchanged. Otherwise the "data" member is
        // decrypted with AES128, and if the input is not JSON or has no "data", the original
        // string is returned instead.
        if (!ZZApplication.isEncrype) {
            return encrypedString;
        }
        String resultData = encrypedString;
        try {
            JSONObject jsonObject = new JSONObject(encrypedString);
            String dataStr = jsonObject.getString("data");
            resultData = AES128.getInstance().Decrypt(dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "afterRequestDealAES=>" + resultData);
        return resultData;
    }


    /**
     * AliOSSUtil callbacks are each wrapped in runOnUiThread because they touch the dialog, the
     * toast and imageUrl. A success only records the path; the profile is updated on save.
     */
    public void startUploadImageFile() {
        AliOSSUtil aliOSSUtil = new AliOSSUtil();
        aliOSSUtil.setOnUploadListener(new AliOSSUtil.OnUploadListener() {
            @Override
            public void onSuccess(String path) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        // This path is the imageUrl that doInBackground sends with the next save.
                        imageUrl = path;
                        Toast.makeText(ReviseInfoActivity.this, "图片上传成功，点击‘确认保存’后生效", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onUpdateProgree(String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogMaker.updateLoadingMessage(message);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(ReviseInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        Log.e("xxx", "startUploadImageFile.startUploadImageFile.onFailure info=" + message);
                    }
                });
            }
        });
        String usercode = sps.getPreferenceValue("userCode", "");
        long currentTime = System.currentTimeMillis();
        // The extension is taken after the last dot of the file name. For example, "/a/b.c.png"
        // gives ".png", and "/a.b/c" gives none.
        int dot = imagePath.lastIndexOf(".");
        String tailString = dot > imagePath.lastIndexOf("/") ? imagePath.substring(dot) : "";
        // The object name joins the platform sign, the user code, the current time in milliseconds
        // and the extension. For example, sign "ab", code "42", time 123456789 and ".png" give
        // "ab_42_123456789.png".
        String OssObjectName = ZZApplication.platSign + "_" + usercode + "_" + currentTime + tailString;
        aliOSSUtil.asyncUpload(this, OssObjectName, imagePath);

    }


    /**
     * Item index 0 is the text_nan label and index 1 is text_niv, matching the switch below.
     */
    private void showDilogMenu(Context context) {
        final String[] items = {getString(R.string.text_nan), getString(R.string.text_niv)};
        //创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别：");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mTvEditGender.setText(getString(R.string.text_nan));
                        break;
                    case 1:
                        mTvEditGender.setText(getString(R.string.text_niv));
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Birthday label, written by initView and by the date picker and read back on save.
     */
    private TextView tv_edit_birthday;

    /**
     * @Description 显示日期选择对话框
     */
    public void showDatePickerDialog() {
        DateFormat df = DateFormat.getDateTimeInstance();
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance(Locale.CHINA);

        DatePickerDialog datepicker;
        datepicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added, and both month and
                        // day are padded to two digits. For example, year 1995, month index 2 and
                        // day 7 give "19950307".
                        String monthString = "" + (monthOfYear + 1);
                        if ((monthOfYear + 1) < 10) {
                            monthString = "0" + (monthOfYear + 1);
                        }
                        String dayOfMonthString = "" + dayOfMonth;
                        if (dayOfMonth < 10) {
                            dayOfMonthString = "0" + dayOfMonth;
                        }
                        String strDate = "" + year + monthString + dayOfMonthString;
                        tv_edit_birthday.setText(strDate);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datepicker.show();

    }


    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes the bytes. The DEFAULT flag
     * wraps the output with line breaks.
     */
    public String bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示最高质量
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }


    /**
     * @param filePath
     * @return
     * @Title: file2Bitmap
     * @Description: 根据文件名转换为bitmap
     */
    public Bitmap file2Bitmap(String filePath) {
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
        // onActivityResult relies on that.
        return BitmapFactory.decodeFile(filePath);
    }


}
