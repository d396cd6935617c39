/*
 * Shows one check-in record of a little-thing entry and lets the user edit or delete it. The entry
 * arrives as the "obj" extra, and onCreate requests its detail at once; the detail branch of
 * onSuccess fills the form, builds daKaEntity and seeds imageUrl, then reveals the edit control.
 * Tapping that control sets isView to false, which unlocks the date and city pickers, image
 * picking and the save button. A picked image goes through Matisse, then onActivityResult, then
 * startUploadImageFile, whose callbacks set imageUrl; save then sends the form fields, the city
 * code and imageUrl with daKaEntity's id. Each server call is chosen by request code in
 * doInBackground and answered in onSuccess or onFailure, which both dismiss the progress dialog.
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
import com.lorvatro.lianairiji.util.alioss.AliOSSUtil;
import com.lorvatro.lianairiji.util.entity.DaKaEntity;
import com.lorvatro.lianairiji.util.entity.LittleThingEntity;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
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

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One onClick handles every registered view by its id, and most branches behave differently in
 * view mode and edit mode.
 */
public class LittleThing100ViewAndEditDaKaActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;

    private TextView tv_base_title,tv_event_address,tv_event_date;
    private EditText et_eventname;
    private Button btn_edit_save,btn_delete;
    /**
     * The entry passed in through start; its id drives both the detail and delete requests, and
     * its title becomes the page title.
     */
    private LittleThingEntity littleThingEntity;
    private View rl_edit_container;
    private LinearLayout ll_no_picture;
    /**
     * Preview image; it is made visible, and the ll_no_picture placeholder hidden, once either the
     * loaded record's image or a locally picked image is drawn.
     */
    private ImageView iv_dst;
    private CityPickerView mCityPickerView = new CityPickerView();
    private String defaultProvinceName = "";
    private String defaultCityName = "";
    public CityConfig.WheelType mWheelType = CityConfig.WheelType.PRO_CITY;

    /**
     * dakaName, dakaDate and dakaAddress are read from the form when save passes validation, and
     * they are what the edit request sends. imagePath is the last picked local file; imageUrl is
     * the remote address that save sends. It is taken from the loaded record, replaced by a
     * successful upload and cleared by a failed one.
     */
    private String dakaName,dakaDate,dakaAddress,imagePath,imageUrl;
    /**
     * Built only by a successful detail response and null until then; it supplies the record id
     * for the edit request and the image for the full-screen viewer.
     */
    private DaKaEntity daKaEntity;

    private RelativeLayout ll_address,ll_date,ll_select_image;
    /**
     * City id from the last picker selection, sent with the edit request; it stays empty until a
     * city is picked.
     */
    private String dakaAddressCode = "";

    private SharedPreferencesSettings sps;

    /**
     * Passes the entry as a Serializable extra, which onCreate reads back under the same "obj"
     * key. SINGLE_TOP together with CLEAR_TOP brings an instance already in the task to the top
     * instead of stacking a second one.
     */
    public static void start(Context context, LittleThingEntity entity){
        Intent intent = new Intent(context , LittleThing100ViewAndEditDaKaActivity.class);
        intent.putExtra("obj", entity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_little_thing100_view_daka);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this , this.getResources().getColor(R.color.white));
        StatusBarCompat.changeToLightStatusBar(this);

        sps = new SharedPreferencesSettings(this);

        mCityPickerView.init(this);
        // The caller must supply this extra: the title line and the detail request both read the
        // entity.
        littleThingEntity = (LittleThingEntity)getIntent().getSerializableExtra("obj");

        // Cancelable progress dialog; onSuccess or onFailure of the detail request dismisses it.
        DialogMaker.showProgressDialog(this , this.getString(R.string.text_upload) , true);

        // Loads the record that fills the form; nothing can be edited until this request succeeds.
        request(SealHttpAction.REQUEST_CODE_Little_Thing_daka_detail);

        iv_back = (ImageView)findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);

        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(littleThingEntity.getTitle());
        tv_event_address = findViewById(R.id.tv_event_address);

        ll_address = findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);

        et_eventname = findViewById(R.id.et_eventname);
        // Stays read-only until edit mode is entered from rl_edit_container.
        et_eventname.setEnabled(false);

        ll_date = findViewById(R.id.ll_date);
        ll_date.setOnClickListener(this);
        tv_event_date = findViewById(R.id.tv_event_date);

        ll_select_image = findViewById(R.id.ll_select_image);
        ll_select_image.setOnClickListener(this);
        iv_dst = findViewById(R.id.iv_dst);
        ll_no_picture = findViewById(R.id.ll_no_picture);

        btn_edit_save = findViewById(R.id.btn_edit_save);
        btn_edit_save.setOnClickListener(this);

        //编辑的容器，点击后进入编辑状态
        rl_edit_container = findViewById(R.id.rl_edit_container);
        rl_edit_container.setOnClickListener(this);
        // Hidden until the detail request succeeds. Edit mode, and with it the edit request that
        // needs daKaEntity, therefore cannot be reached before the record has loaded.
        rl_edit_container.setVisibility(View.GONE);

        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

    }

    /**
     * True while the screen is read-only. Only the edit-container click sets it to false, and
     * nothing sets it back, so edit mode lasts for the rest of this activity.
     */
    boolean isView = true;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_delete:
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                deleteDialog.setTitle("温馨提示");
                deleteDialog.setMessage("如果您已经完成打卡，打卡记录将一起被删除，确定删除吗？");
                deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogMaker.showProgressDialog(LittleThing100ViewAndEditDaKaActivity.this , getString(R.string.text_upload) , true);

                        // Deletes by the entry's id, the same one used for the detail request, not
                        // by daKaEntity's id.
                        request(SealHttpAction.REQUEST_CODE_Little_Thing_daka_detele);
                    }
                });
                deleteDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing

                    }
                });
                deleteDialog.show();
                break;
            case R.id.iv_left:
                finish();
                break;

            //编辑状态下才允许设置 时间和地点
            case R.id.ll_date:
                if(!isView)
                    showDatePickerDialog();
                   break;
            case R.id.ll_address:
                if(!isView)
                    showCityWheel();
                break;
            case R.id.btn_edit_save:
                if(!isView) {
                    // The fields are read and trimmed on each save attempt, so input made only of
                    // whitespace counts as empty. Trimming also drops the trailing newline that
                    // the city picker adds when a district is chosen.
                    dakaName = et_eventname.getText().toString().trim();
                    dakaDate = tv_event_date.getText().toString().trim();
                    dakaAddress = tv_event_address.getText().toString().trim();

                    if (TextUtils.isEmpty(dakaName)) {
                        Toast.makeText(this, this.getString(R.string.must_input_little_thing_remark), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(dakaDate)) {
                        Toast.makeText(this, this.getString(R.string.must_input_little_thing_date), Toast.LENGTH_SHORT).show();

                        return;
                    }

                    if (TextUtils.isEmpty(dakaAddress)) {
                        Toast.makeText(this, this.getString(R.string.must_input_little_thing_address), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // imageUrl is empty or null when the loaded record had no image or the last
                    // upload failed. After a failed upload, saving needs a new successful upload.
                    if (TextUtils.isEmpty(imageUrl)) {
                        Toast.makeText(this, this.getString(R.string.must_input_little_thing_url), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    DialogMaker.showProgressDialog(this, this.getString(R.string.text_upload), true);

                    // The edit request reads daKaEntity, which exists here because edit mode is
                    // reachable only after a successful detail load.
                    request(SealHttpAction.REQUEST_CODE_Little_Thing_daka_edit);
                }
                break;
            case R.id.ll_select_image:
                if(!isView) {
                    // Storage and camera are both requested because the picker can capture a new
                    // photo as well as choose an existing one.
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
                }else{
                    // In view mode a tap shows the stored image full screen; before the record
                    // loads, the tap does nothing.
                    if(daKaEntity!=null) {
                        Intent intent = new Intent(this, SingleImageActivity.class);
                        intent.putExtra("url", daKaEntity.getImg());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rl_edit_container:
                // Switches to edit mode. The save button appears, and the description field
                // becomes editable and focused, with the cursor at its end and the soft keyboard
                // requested.
                isView = false;

                btn_edit_save.setVisibility(View.VISIBLE);

                et_eventname.setEnabled(true);

                et_eventname.setSelection(et_eventname.getText().length());
                et_eventname.setFocusable(true);
                et_eventname.setFocusableInTouchMode(true);
                et_eventname.requestFocus();
                et_eventname.requestFocusFromTouch();

                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_eventname, InputMethodManager.SHOW_IMPLICIT);

                //进入编辑状态时清空地址，需要重新选择
                tv_event_address.setText("");

                Toast.makeText(this,"当前已经是编辑状态",Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * Hands the grant results to PermissionsUtils, which holds the permissionsResult callback
     * passed to chekPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //权限申请结果返回
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // Opens a picker limited to one image, whose result returns to onActivityResult under
            // request code 1. Captured photos are shared through the provider authority formed
            // from the package name plus ".provider".
            Matisse.from(LittleThing100ViewAndEditDaKaActivity.this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .capture(true)
                    .captureStrategy(
                            new CaptureStrategy(true, getPackageName() + ".provider"))
                    .maxSelectable(1)
                    .gridExpectedSize(
                            getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .setOnSelectedListener((uriList, pathList) -> {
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
        // 1 is the code given to forResult in the picker call; only the data is checked, not
        // resultCode.
        if (requestCode == 1) {
            Log.e("xxx", "onActivityResult.data==>" + data);
            if (data != null) {
                // maxSelectable(1) allows at most one Uri, so the first one is the picked image.
                Uri uri = Matisse.obtainResult(data).get(0);
                imagePath = UriUtils.getRealFilePath(this, uri);
                Log.e("xxx", "onActivityResult.imagePath==>" + imagePath);

                // A Uri that maps to no existing file clears imagePath and shows an error instead
                // of uploading.
                File file = new File(imagePath);
                if (file.exists()) {
                    DialogMaker.showProgressDialog(this, this.getString(R.string.upload_loading), false);

                    // The upload starts before the local preview is drawn. imageUrl takes the new
                    // URL when the upload succeeds and is cleared when it fails, and the
                    // non-cancelable dialog stays up until success or failure dismisses it.
                    startUploadImageFile();

                    try {
                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                        iv_dst.setVisibility(View.VISIBLE);
                        ll_no_picture.setVisibility(View.GONE);
                        // The preview is drawn from the local path, not from the uploaded URL.
                        Glide.with(this).load(imagePath).apply(options).into(iv_dst);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    imagePath = "";
                    Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }




    /**
     * Uploads the file at imagePath to OSS asynchronously, under a key built from the user code
     * and the current time. Each callback posts its UI work through runOnUiThread. Progress text
     * replaces the loading message, while success and failure both close the dialog.
     */
    public void startUploadImageFile(){
        AliOSSUtil aliOSSUtil = new AliOSSUtil();
        aliOSSUtil.setOnUploadListener(new AliOSSUtil.OnUploadListener() {
            @Override
            public void onSuccess(String url) {
                LittleThing100ViewAndEditDaKaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        imageUrl = url;
                        Toast.makeText(LittleThing100ViewAndEditDaKaActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onUpdateProgree(String progress) {
                LittleThing100ViewAndEditDaKaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.updateLoadingMessage(progress);
                    }
                });
            }

            @Override
            public void onFailure(String failureinfo) {
                LittleThing100ViewAndEditDaKaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        // The preview already shows the new picture, so the earlier image no
                        // longer stands for it.
                        imageUrl = null;
                        Toast.makeText(LittleThing100ViewAndEditDaKaActivity.this,failureinfo,Toast.LENGTH_SHORT).show();
                        Log.e("xxx","startUploadImageFile.startUploadImageFile.onFailure info="+failureinfo);
                    }
                });
            }
        });

        // userCode defaults to an empty string, which leaves an empty segment in the key.
        String USER_CODE = sps.getPreferenceValue("userCode", "");
        long currentTime = System.currentTimeMillis();
        // The extension keeps its dot, e.g. "/sdcard/DCIM/a.jpg" gives ".jpg"; a file name without
        // an extension gives none.
        String extendName = imagePath.lastIndexOf(".") > imagePath.lastIndexOf("/")
                ? imagePath.substring(imagePath.lastIndexOf(".")) : "";
        // Key layout is platSign_userCode_millis plus the extension. For example, userCode "u1",
        // time 1000 and ".jpg" give platSign followed by "_u1_1000.jpg". The millisecond time
        // keeps repeated uploads by the same user apart.
        String imageObjectKey  = ZZApplication.platSign+"_"+ USER_CODE+"_"+currentTime+extendName;
        aliOSSUtil.asyncUpload(this, imageObjectKey, imagePath);

    }



    /**
     * Runs the server call for the given request code and returns its response, which onSuccess
     * casts to a JSON string. An unknown code returns null, which onSuccess ignores.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode){
            case SealHttpAction.REQUEST_CODE_Little_Thing_daka_detail:
                return action.getDakaDetail(littleThingEntity.getId());
            case SealHttpAction.REQUEST_CODE_Little_Thing_daka_edit:

                // Sends the fields captured at the last validated save, together with the picked
                // city code and imageUrl.
                return action.updateDakaLittleThing(daKaEntity.getId(), dakaDate, dakaAddress, dakaAddressCode, dakaName, imageUrl);
            case SealHttpAction.REQUEST_CODE_Little_Thing_daka_detele:
                return action.deleteLittleThing(littleThingEntity.getId());

        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog is dismissed before the null check, so every response closes it.
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return ;
        }

       switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_Little_Thing_daka_detail:
                try {
                    String jsonStr = (String)result ;
                    JSONObject json = new JSONObject(jsonStr);
                    // status_code is compared as the text "200". A body that is not JSON or lacks
                    // this key throws, and the catch swallows it, leaving the form unchanged.
                    String statusCode = json.getString("status_code");

                    if (statusCode.equals("200")) {
                        JSONObject data = json.getJSONObject("data");

                        String id,user_id,list_id,desc,img,is_finish,city_code,city_name,date,add_time;

                        // Each getString throws when its key is absent. All of them run before
                        // daKaEntity is built, so a record missing any field leaves daKaEntity
                        // null and the edit control hidden.
                        id = data.getString("id");
                        user_id = data.getString("user_id");
                        list_id = data.getString("list_id");
                        desc = data.getString("desc");
                        img = data.getString("img");
                        is_finish = data.getString("is_finish");
                        city_code = data.getString("city_code");
                        city_name = data.getString("city_name");
                        date = data.getString("date");
                        add_time = data.getString("add_time");

                        daKaEntity = new DaKaEntity();
                        daKaEntity.setId(id);
                        daKaEntity.setUser_id(user_id);
                        daKaEntity.setList_id(list_id);
                        daKaEntity.setDesc(desc);
                        daKaEntity.setImg(img);
                        daKaEntity.setIs_finish(is_finish);
                        daKaEntity.setCity_code(city_code);
                        daKaEntity.setCity_name(city_name);
                        daKaEntity.setDate(date);
                        daKaEntity.setAdd_time(add_time);


                        et_eventname.setText(desc);
                        tv_event_date.setText(date);
                        tv_event_address.setText(city_name);
                        et_eventname.setSelection(et_eventname.getText().length());
                        try {
                            RequestOptions options = new RequestOptions()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);

                            iv_dst.setVisibility(View.VISIBLE);
                            ll_no_picture.setVisibility(View.GONE);

                            // Seeds imageUrl with the stored image, so a save without a new upload
                            // keeps that image.
                            imageUrl = img;
                            Glide.with(this).load(img).apply(options).into(iv_dst);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Edit mode needs the loaded record, so its control shows only now.
                        rl_edit_container.setVisibility(View.VISIBLE);
                        // The save button stays hidden until edit mode is entered.
                        if(!isView){
                            btn_edit_save.setVisibility(View.VISIBLE);
                        }else{
                            btn_edit_save.setVisibility(View.GONE);

                        }
                    }else{
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case SealHttpAction.REQUEST_CODE_Little_Thing_daka_edit:
                try {
                    String jsonStr = (String)result ;
                    JSONObject json = new JSONObject(jsonStr);
                    String statusCode = json.getString("status_code");

                    // The screen closes only on success; otherwise the server message is shown and
                    // edit mode stays.
                    if (statusCode.equals("200")) {
                        Toast.makeText(LittleThing100ViewAndEditDaKaActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        LittleThing100ViewAndEditDaKaActivity.this.finish();
                    }else{
                        Toast.makeText(LittleThing100ViewAndEditDaKaActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case SealHttpAction.REQUEST_CODE_Little_Thing_daka_detele:
                try {
                    String jsonStr = (String)result ;
                    JSONObject json = new JSONObject(jsonStr);
                    String statusCode = json.getString("status_code");

                    // A confirmed delete closes the screen; a refused one shows the server message
                    // and keeps the record displayed.
                    if (statusCode.equals("200")) {
                        Toast.makeText(LittleThing100ViewAndEditDaKaActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        LittleThing100ViewAndEditDaKaActivity.this.finish();
                    }else{
                        Toast.makeText(LittleThing100ViewAndEditDaKaActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public void onFailure(int requestCode, int error_no, Object msg) {
        // Only the dialog is closed; no message is shown, and state set before the request, such
        // as isView, remains.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Configures and opens a province and city picker each time it is called. A selection writes
     * the joined names to both dakaAddress and the address text, and writes the city id to
     * dakaAddressCode; province ids are only logged.
     */
    private void showCityWheel() {

        CityConfig cityConfig = new CityConfig.Builder().title("选择城市")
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

                StringBuilder sb = new StringBuilder();
                if (province != null) {
                    sb.append(province.getName());
                    Log.e("xxx","province.dakaAddressCode==>"+province.getId());
                }
                if (city != null) {
                    sb.append(city.getName());
                    dakaAddressCode = city.getId();
                    Log.e("xxx","dakaAddressCode==>"+dakaAddressCode);
                }
                if (district != null) {
                    // District name and id are appended with a trailing newline, which save
                    // removes by trimming.
                    sb.append(district.getName()+" "+district.getId() + "\n");
                }

                dakaAddress = "" +sb.toString();
                tv_event_address.setText("" +sb.toString());
            }

            @Override
            public void onCancel() {

            }
        });
        mCityPickerView.showCityPicker();
    }


    /**
     * Opens a date picker set to today and writes the choice as year-MM-DD text into
     * tv_event_date, which save later reads.
     */
    public void showDatePickerDialog(){


        Calendar mCalendarCurrent = Calendar.getInstance(Locale.CHINA);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                String monthText,dayText,result="";
                // The picker's month is zero-based. For example, month 2 and day 5 become "03" and
                // "05", giving the year followed by "-03-05".
                month = month + 1;
                if (month < 10) {
                    monthText = "0"+month;
                }else{
                    monthText = ""+month;
                }
                if (day < 10) {
                    dayText = "0"+day;
                }else{
                    dayText = ""+day;
                }
                result = year+"-"+monthText+"-"+dayText;

                tv_event_date.setText(result);

            }
        }, mCalendarCurrent.get(Calendar.YEAR),
                mCalendarCurrent.get(Calendar.MONTH),
                mCalendarCurrent.get(Calendar.DAY_OF_MONTH)).show();

    }

}
