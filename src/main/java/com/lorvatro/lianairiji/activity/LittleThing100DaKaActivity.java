/*
 * Records a check-in against one item handed in through the launching intent: the user types a
 * remark, picks a date, a province and city, and one image, which is uploaded to object storage as
 * soon as it is picked. Save checks that remark, date, address and uploaded image URL are all
 * present, then starts the check-in request. Delete asks for confirmation first, then starts a
 * delete request for the same item. The request codes given to request() are the same constants
 * that doInBackground and onSuccess switch on. The upload callback fills imageUrl, and the city
 * picker fills dakaAddressCode. Both replies are read as JSON, and the screen closes when
 * status_code is "200".
 */
package com.lorvatro.lianairiji.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.video.UriUtils;
import com.lorvatro.lianairiji.util.PermissionsUtils;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.alioss.AliOSSUtil;
import com.lorvatro.lianairiji.util.entity.LittleThingEntity;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.RoundImageView;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One onClick switch serves the back icon, the date, address and image rows, and the save and
 * delete buttons.
 */
public class LittleThing100DaKaActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RoundImageView iv_dst;
    private TextView tv_base_title,tv_event_address,tv_event_date;
    private EditText et_eventname;
    private RelativeLayout ll_select_image, ll_date, ll_address;
    private LinearLayout ll_no_picture;
    private Button btn_edit_save,btn_delete;

    private SharedPreferencesSettings sps;
    /**
     * Created with the activity but only usable after onCreate calls init(this), which runs before
     * any row can be tapped.
     */
    private CityPickerView mCityPickerView = new CityPickerView();
    /**
     * Never reassigned, so the address text starts empty and save refuses until the city picker
     * has written an address.
     */
    private String defaultProvinceName = "", defaultCityName = "";
    /**
     * Passed into each CityConfig that showCityWheel builds.
     */
    public CityConfig.WheelType mWheelType = CityConfig.WheelType.PRO_CITY;
    /**
     * Holds the id of the chosen city, which is sent with the check-in; it stays "" if no city has
     * been picked and keeps its last value if a later pick has no city.
     */
    private String dakaAddressCode = "";

    /**
     * The first three are copied from the views when save is tapped. imageUrl is set only by a
     * successful upload, and imagePath is the local file resolved from the picker result.
     */
    private String dakaName,dakaDate,dakaAddress,imageUrl,imagePath;

    /**
     * Taken from the "obj" extra in onCreate; its title heads the screen and its id is sent with
     * both requests, so callers launch through start().
     */
    private LittleThingEntity littleThingEntity;

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance in the task can be reused instead of
     * recreated; the entity is read only from getIntent() in onCreate, so a reused instance keeps
     * its earlier entity.
     */
    public static void start(Context context, LittleThingEntity entity) {
        Intent intent = new Intent(context, LittleThing100DaKaActivity.class);
        intent.putExtra("obj", entity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_little_thing100_daka);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
        StatusBarCompat.changeToLightStatusBar(this);
        sps = new SharedPreferencesSettings(this);
        mCityPickerView.init(this);

        // Read before the title is set just below, which dereferences it.
        littleThingEntity = (LittleThingEntity)getIntent().getSerializableExtra("obj");

        iv_back = findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(littleThingEntity.getTitle());

        tv_event_address = findViewById(R.id.tv_event_address);
        ll_address = findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        et_eventname = findViewById(R.id.et_eventname);
        et_eventname.setFocusable(true);
        et_eventname.setFocusableInTouchMode(true);
        // Focus plus SHOW_IMPLICIT asks for the keyboard on the remark field; the system may
        // decline an implicit request this early in the activity's life.
        et_eventname.requestFocus();
        et_eventname.requestFocusFromTouch();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_eventname, InputMethodManager.SHOW_IMPLICIT);

        ll_date = findViewById(R.id.ll_date);
        ll_date.setOnClickListener(this);

        tv_event_date = findViewById(R.id.tv_event_date);

        et_eventname.setSelection(et_eventname.getText().length());
        // Starts as today's date from TimeUtils; a date picked in the dialog replaces it in
        // yyyy-MM-dd form.
        tv_event_date.setText(TimeUtils.getCurrDate());
        // Both default names are empty, so this clears the address text.
        tv_event_address.setText(defaultProvinceName + defaultCityName);
        ll_select_image = findViewById(R.id.ll_select_image);
        ll_select_image.setOnClickListener(this);
        iv_dst = findViewById(R.id.iv_dst);
        ll_no_picture = findViewById(R.id.ll_no_picture);

        btn_edit_save = findViewById(R.id.btn_edit_save);
        btn_edit_save.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_image:
                // The picker below can also take a camera shot, so camera and storage access are
                // requested together; only passPermissons continues to the picker.
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
                break;
            case R.id.ll_date:
                showDatePickerDialog();
                break;
            case R.id.ll_address:
                showCityWheel();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_edit_save:
                // Values are trimmed before the checks, so whitespace-only input counts as empty.
                // The checks run in order, and only the first failing one shows a toast.
                dakaName = et_eventname.getText().toString().trim();
                dakaDate = tv_event_date.getText().toString().trim();
                dakaAddress = tv_event_address.getText().toString().trim();
                if (TextUtils.isEmpty(dakaName)) {
                    Toast.makeText(this, getString(R.string.must_input_little_thing_remark), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(dakaDate)) {
                    Toast.makeText(this, getString(R.string.must_input_little_thing_date), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(dakaAddress)) {
                    Toast.makeText(this, getString(R.string.must_input_little_thing_address), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(imageUrl)) {
                    Toast.makeText(this, getString(R.string.must_input_little_thing_url), Toast.LENGTH_SHORT).show();
                } else {
                    // This progress dialog is dismissed in onSuccess or onFailure once the request
                    // finishes.
                    DialogMaker.showProgressDialog(this, getString(R.string.text_upload), true);
                    request(SealHttpAction.REQUEST_CODE_Little_Thing_daka);
                }
                break;
            case R.id.btn_delete:
                // The positive button shows progress and sends the delete request; the negative
                // button only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示");
                builder.setMessage("如果您已经完成打卡，打卡记录将一起被删除，确定删除吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DialogMaker.showProgressDialog(LittleThing100DaKaActivity.this, getString(R.string.text_upload), true);
                        request(SealHttpAction.REQUEST_CODE_Little_Thing_daka_detele);
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();

                break;
            default:
                break;
        }
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // Only images, at most one, can be chosen, and camera capture stores through the
            // provider authority formed from the package name plus ".provider". The result comes
            // back under request code 1, which onActivityResult checks for. The two listeners only
            // log.
            Matisse.from(LittleThing100DaKaActivity.this)
                    .choose(MimeType.ofImage())       // 选择 mime 的类型
                    .countable(true)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                    .maxSelectable(1)
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .setOnSelectedListener(new OnSelectedListener() {
                        @Override
                        public void onSelected(
                                List<Uri> uriList, List<String> pathList) {
                            Log.e("onSelected", "onSelected: pathList=" + pathList);
                        }
                    })
                    .showSingleMediaType(true)
                    .originalEnable(true)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .setOnCheckedListener(new OnCheckedListener() {
                        @Override
                        public void onCheck(boolean isChecked) {
                            Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                        }
                    })
                    .forResult(1);
        }

        // Refusing a permission leaves the screen as it was, with no message.
        @Override
        public void forbitPermissons() {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on to PermissionsUtils so it can call passPermissons or
        // forbitPermissons.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 是 Matisse 选图的请求码
        if (requestCode == 1 && data != null) {
            // Only the first URI is used, matching maxSelectable(1).
            Uri uri = Matisse.obtainResult(data).get(0);
            imagePath = UriUtils.getRealFilePath(this, uri);
            File outputFile = new File(imagePath);
            if (outputFile.exists()) {
                DialogMaker.showProgressDialog(this, getString(R.string.upload_loading), false);
                // The upload starts before the preview loads, and its progress replaces the dialog
                // message through onUpdateProgree.
                this.startUploadImageFile();
                try {
                    // The preview loads the local file rather than the uploaded URL, and it is
                    // shown even while the upload is still running.
                    RequestOptions options = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
                    iv_dst.setVisibility(View.VISIBLE);
                    ll_no_picture.setVisibility(View.GONE);
                    Glide.with(this)
                            .load(imagePath)
                            .circleCrop()
                            .apply(options)
                            .into(iv_dst);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Clearing imagePath leaves imageUrl as it was, so an image uploaded earlier can
                // still be saved.
                imagePath = "";
                Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
            }
        }
        // Called for every request code, so base-class handling of other results still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始上传图片
     */
    public void startUploadImageFile() {
        AliOSSUtil aliOSSUtil = new AliOSSUtil();
        // Each callback hops to the main thread with runOnUiThread, so dialog and toast calls and
        // imageUrl writes happen there. That puts them in order with the save click that reads
        // imageUrl.
        aliOSSUtil.setOnUploadListener(new AliOSSUtil.OnUploadListener() {
            @Override
            public void onSuccess(final String pictureUrl) {
                LittleThing100DaKaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        // The only place imageUrl gets a value; save uses it as the image of the
                        // check-in.
                        imageUrl = pictureUrl;
                        Toast.makeText(LittleThing100DaKaActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onUpdateProgree(final String message) {
                LittleThing100DaKaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.updateLoadingMessage(message);
                    }
                });
            }

            @Override
            public void onFailure(final String errMsg) {
                LittleThing100DaKaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        // The preview already shows the new picture, so an earlier upload no
                        // longer stands for it.
                        imageUrl = null;
                        Toast.makeText(LittleThing100DaKaActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        Log.e("xxx", "startUploadImageFile.startUploadImageFile.onFailure info=" + errMsg);
                    }
                });

            }
        });
        // The object key is platSign, the user code and the millisecond time, joined by
        // underscores, plus the suffix. For example, user "u1" at time 123 with "/a/b.jpg" gives
        // platSign_u1_123.jpg. With no stored userCode, the middle part is empty and two
        // underscores meet.
        String uid = sps.getPreferenceValue("userCode", "");
        long timeStamp = System.currentTimeMillis();
        // The suffix keeps its dot, so "/sdcard/DCIM/a.jpg" gives ".jpg"; a file name without an
        // extension gives none.
        String suffix = imagePath.lastIndexOf(".") > imagePath.lastIndexOf("/")
                ? imagePath.substring(imagePath.lastIndexOf(".")) : "";
        aliOSSUtil.asyncUpload(LittleThing100DaKaActivity.this, ZZApplication.platSign + "_" + uid + "_" + timeStamp  + suffix, imagePath);
    }

    /**
     * Sends whatever was captured when save was tapped; a request code not listed here returns
     * null, which onSuccess ignores after dismissing its dialog.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_Little_Thing_daka:
                // dakaAddress was read back from the text view at save, so the picker's own
                // assignment is replaced by that trimmed text, and the trailing newline after a
                // district is dropped.
                return action.dakaLittleThing(littleThingEntity.getId(),dakaDate, dakaAddress, dakaAddressCode, dakaName, imageUrl);
            case SealHttpAction.REQUEST_CODE_Little_Thing_daka_detele:
                return action.deleteLittleThing(littleThingEntity.getId());
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // A null result only closes the progress dialog.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_Little_Thing_daka:
                // If the reply is not JSON or lacks status_code or message, the exception is
                // printed and the screen stays open without a toast.
                try {
                    String response = (String) result;
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.getString("status_code");
                    if (statusCode.equals("200")) {
                        Toast.makeText(LittleThing100DaKaActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Closing here ends the flow; the check-in is not shown again on this
                        // screen.
                        finish();
                    } else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_Little_Thing_daka_detele:
                try {
                    String response = (String) result;
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.getString("status_code");
                    if (statusCode.equals("200")) {
                        // Success shows fixed text here, while a rejected delete shows the
                        // server's message.
                        Toast.makeText(LittleThing100DaKaActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Only the dialog is closed, with no message; all entered values remain, so save or delete
        // can be tapped again.
        DialogMaker.dismissProgressDialog();
    }


    /**
     * Builds a new config on each opening; because the default names are never updated, each
     * opening passes the same empty starting province and city rather than the last choice.
     */
    private void showCityWheel() {
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")
                .visibleItemsCount(5)
                .province(defaultProvinceName)
                .city(defaultCityName)
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .setCityWheelType(mWheelType)
                .setCustomItemLayout(R.layout.item_city)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .setShowGAT(true)
                .build();
        mCityPickerView.setConfig(cityConfig);
        mCityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                StringBuilder tip = new StringBuilder();
                if (null != province) {
                    tip.append(province.getName());
                    Log.e("xxx", "province.dakaAddressCode==>" + province.getId());
                }
                if (null != city) {
                    tip.append(city.getName());
                    dakaAddressCode = city.getId();
                    Log.e("xxx", "dakaAddressCode==>" + dakaAddressCode);
                }
                if (null != district) {
                    tip.append(district.getName() + " " + district.getId() + "\n");
                }
                dakaAddress = "" + tip.toString();
                tv_event_address.setText("" + tip.toString());
            }

            // Cancelling keeps the previous address text and code.
            @Override
            public void onCancel() {

            }
        });

        mCityPickerView.showCityPicker();
    }


    /**
     * The dialog always opens at today, not at the date already shown.
     */
    public void showDatePickerDialog() {
        Calendar now = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String targetMonth = "";
                // DatePicker months count from 0, so one is added before padding. Month index 2
                // and day 5 become "03" and "05", giving year-03-05.
                month = month + 1;
                if (month < 10) targetMonth = "0" + month;
                else targetMonth = "" + month;
                String targetDayOfMonth = "";
                if (dayOfMonth < 10) targetDayOfMonth = "0" + dayOfMonth;
                else targetDayOfMonth = "" + dayOfMonth;
                String date = year + "-" + targetMonth + "-" + targetDayOfMonth;
                tv_event_date.setText(date);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

}
