/*
 * Shows the photos of one album, passed in as the "obj" extra, in a two-column grid that loads
 * more entries as the user scrolls, and lets the user add or delete a photo. Work runs through
 * request codes: doInBackground picks the server call for each code, and onSuccess or onFailure
 * reads the JSON reply and updates the shared items list, which both the adapter and the span
 * lookup read. The page counter, the canLoadMore and isLoadingData flags and that list are shared
 * by the refresh, scroll, add and delete paths, and each path that starts over sets page back to
 * 1. Adding goes from the permission check to the Matisse picker, then onActivityResult, an upload
 * through AliOSSUtil, the add request and a reload of page 1. Deleting asks for confirmation,
 * sends the delete request for the tapped photo and then reloads page 1.
 */
package com.lorvatro.lianairiji.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.video.UriUtils;
import com.lorvatro.lianairiji.adapter.multitype.MultiTypeAdapter;
import com.lorvatro.lianairiji.adapter.multitype.OnLoadMoreListener;
import com.lorvatro.lianairiji.util.PermissionsUtils;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.alioss.AliOSSUtil;
import com.lorvatro.lianairiji.util.entity.ImageCategoryEntity;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.entity.PicassoImageBean;
import com.lorvatro.lianairiji.util.entity.PicassoImageViewBinder;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiangCeXiangPianListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    /**
     * Number of grid columns; the span lookup in onCreate gives all of them to footer rows.
     */
    private static final int SPAN_COUNT = 2;
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts false, so nothing pages in before the first reply. A reply or failure sets it true,
     * and the scroll listener clears it before asking for another page, so one scroll past the end
     * starts at most one load until that load answers.
     */
    protected boolean canLoadMore = false;
    /**
     * True while a refresh or a paging request is in flight. onRefresh and the delayed paging
     * runnable set it, and onSuccess and onFailure clear it. The quiet reload from onResume never
     * sets it.
     */
    protected boolean isLoadingData = false;
    /**
     * The same list is handed to the adapter: photo beans, with LoadingBean or LoadingEndBean
     * footers appended at the end.
     */
    List<Object> items = new ArrayList<>();
    private SharedPreferencesSettings sps;
    /**
     * Album being shown. Its name becomes the title, and its id goes into the list and add
     * requests and to the detail screen.
     */
    private ImageCategoryEntity imageCategoryEntity;

    private TextView tv_base_title;
    private RelativeLayout rl_left_back;
    private View in_empty;
    /**
     * Photo picked by a delete button; doInBackground reads its id only when the delete request
     * runs.
     */
    private PicassoImageBean currentOptPicassoImageBean;
    /**
     * One-based page for the list request. doInBackground reads it when the request runs, so
     * callers set it before calling request().
     */
    private int page = 1;
    private ImageView iv_back;
    private ImageView iv_new;
    /**
     * Short URL returned by a finished upload; the add request sends it.
     */
    private String imageUrl;
    /**
     * Local file path of the picked image, used for the upload and for the suffix of its object
     * name.
     */
    private String imagePath;

    private final int BASIC_PERMISSION_REQUEST_CODE = 10001;
    private String xiangceName = "";

    //shouquan
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        // Runs once the permissions asked for in onClick are granted. It opens the picker for a
        // single image, with camera capture through this package's ".provider" authority, and
        // passes request code 1, which onActivityResult matches.
        @Override
        public void passPermissons() {
            //申请成功就要进行的动作
            Matisse.from(XiangCeXiangPianListActivity.this)
                    .choose(MimeType.ofImage())
                    .countable(true)//true:选中后显示数字;false:选中后显示对号
                    .capture(true)//选择照片时，是否显示拍照
                    .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                    .maxSelectable(1)//最大选择数量为1
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))//图片显示表格的大小
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//图像选择和预览活动所需的方向
                    .thumbnailScale(0.85f)//缩放比例
                    .imageEngine(new GlideEngine())//图片加载方式
                    .setOnSelectedListener((uriList, pathList) -> {
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    })
                    .showSingleMediaType(true)
                    .originalEnable(true)//有原图选项
                    .maxOriginalSize(10)//最大原图size,仅当originalEable为true的时候才有效
                    .autoHideToolbarOnSingleTap(true)//单击预览时自动隐藏工具栏
                    .setOnCheckedListener(isChecked -> {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    })
                    .forResult(1);
        }

        // When permission is refused, no picker opens and nothing else happens.
        @Override
        public void forbitPermissons() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangce_xiangpian_main);

        ZZApplication.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        // The caller must pass the album as "obj"; its name is read right below without a null
        // check.
        imageCategoryEntity = (ImageCategoryEntity) getIntent().getSerializableExtra("obj");

        tv_base_title = (TextView) (findViewById(R.id.tv_base_title));
        tv_base_title.setText(imageCategoryEntity.getName());

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);

        iv_new = (ImageView) findViewById(R.id.iv_new);
        iv_new.setOnClickListener(this);

        in_empty = findViewById(R.id.in_empty);
        PicassoImageViewBinder picassoImageViewBinder = new PicassoImageViewBinder();
        picassoImageViewBinder.setOnclick(new PicassoImageViewBinder.ClickInterface() {
            @Override
            public void onDelete(View view, PicassoImageBean picassoImageBean) {
                // Stored before the dialog opens, because the confirm button only sends a request
                // code and doInBackground needs this photo.
                currentOptPicassoImageBean = picassoImageBean;
                onDeleteDialogShow();
            }

            @Override
            public void onDetail(View view, PicassoImageBean picassoImageBean) {
                // Collects every photo in display order and skips footer entries. The detail
                // screen gets the whole loaded album, the tapped image's URL, the album id and its
                // cover.
                List<PicassoImageBean> picassoImageBeanList = new ArrayList<>();
                for (Object obj: items) {
                    if(obj instanceof PicassoImageBean){
                        picassoImageBeanList.add((PicassoImageBean) obj);
                    }
                }
                Intent i = new Intent(XiangCeXiangPianListActivity.this, ImageActivity.class);
                i.putExtra("url", picassoImageBean.getImg());
                i.putExtra("cat_id", imageCategoryEntity.getId());
                i.putExtra("cover", imageCategoryEntity.getImg());
                i.putExtra("obj", (Serializable) picassoImageBeanList);
                startActivity(i);
            }

            @Override
            public void onEdit(View view, PicassoImageBean picassoImageBean) {

            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();

        // Photos use the binder that carries the delete and detail callbacks; each footer bean
        // class has its own binder.
        adapter.register(PicassoImageBean.class, picassoImageViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Example: with items [A, B, C, LoadingBean], positions 0 to 2 take one column each
            // and position 3 takes both. C sits alone in its row and the footer fills a full row.
            @Override
            public int getSpanSize(int position) {
                // 第position个位置所占的列数
                return items.get(position) instanceof LoadingBean || items.get(position) instanceof LoadingEndBean ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);

        // Paging starts only when canLoadMore is set. Clearing the flag first stops repeated
        // scroll events from queuing more loads before a reply comes back.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });



        // The empty view stays hidden until a load finds nothing.
        showNormal();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen comes back, including the first start. It uses the
        // quiet code, which draws no refresh spinner and leaves any progress dialog alone.
        updateData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back views close the screen.
            case R.id.rl_left_back:
            case R.id.iv_left: {
                finish();
                break;
            }
            case R.id.iv_new: {
                // The picker needs storage access, and its capture option needs the camera; the
                // outcome goes to permissionsResult.
                String[] mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsUtils.getInstance().chekPermissions(this, mPermissionList, permissionsResult);
                break;
            }
        }
    }

    /**
     * Going back to page 1 makes onSuccess clear the list before adding the reply.
     */
    public void updateData() {
        page = 1;
        request(SealHttpAction.REQUEST_CODE_Get_All_XiangCe_Quiet);
    }

    public void showNoData() {
        in_empty.setVisibility(View.VISIBLE);
    }

    public void showNormal() {
        in_empty.setVisibility(View.GONE);
    }

    /**
     * Maps a request code to a server call and reads page, imageUrl and currentOptPicassoImageBean
     * as they stand when it runs. Both list codes make the same call; they differ only in how
     * onSuccess treats the progress dialog. An unknown code returns null, whose body onSuccess
     * skips.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_XiangCe_Add_XiangPian:{
                return action.addXiangPian(imageUrl, imageCategoryEntity.getId());
            }
            case SealHttpAction.REQUEST_CODE_xiangce_Get_All_XiangPian:
            case SealHttpAction.REQUEST_CODE_Get_All_XiangCe_Quiet: {
                return action.getAllXiangPian(page, imageCategoryEntity.getId());
            }
            case SealHttpAction.REQUEST_CODE_delete_XiangPian: {
                return action.deleteXiangPian(currentOptPicassoImageBean.getId());
            }
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Every reply, whatever its code, stops the spinner and frees refresh and paging before
        // the body is parsed.
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_XiangCe_Add_XiangPian: {
                    try {
                        // A 200 status keeps the upload dialog open and reloads page 1 with the
                        // code whose reply closes it. Any other status, or a body that can't be
                        // read, closes the dialog here.
                        String response = (String)result;

                        JSONObject jsonObject = new JSONObject(response);

                        String status_code = jsonObject.getString("status_code");
                        if (status_code.equals("200")) {
                            page = 1;
                            request(SealHttpAction.REQUEST_CODE_xiangce_Get_All_XiangPian);
                        }else{
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(XiangCeXiangPianListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        DialogMaker.dismissProgressDialog();
                        e.printStackTrace();
                    }
                    break;
                }
                case SealHttpAction.REQUEST_CODE_xiangce_Get_All_XiangPian:
                case SealHttpAction.REQUEST_CODE_Get_All_XiangCe_Quiet: {
                    // Only the non-quiet list code closes the dialog. So the quiet reload from
                    // onResume can't close a dialog that a running upload or delete still needs.
                    if (requestCode == SealHttpAction.REQUEST_CODE_xiangce_Get_All_XiangPian) {
                        DialogMaker.dismissProgressDialog();
                    }

                    try {
                        String response = (String)result;

                        JSONObject jsonObject = new JSONObject(response);

                        String status_code = jsonObject.getString("status_code");
                        if (status_code.equals("200")) {
                            // Page 1 replaces the list; later pages add to the end of it.
                            if (page == 1) {
                                items.clear();
                            }
                            JSONObject detail_data = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = detail_data.getJSONArray("data");
                            // An empty page ends paging. onShowNoMore either swaps the footer for
                            // the end marker or shows the empty view.
                            if (jsonArray.length() == 0) {
                                onShowNoMore();
                            } else {
                                // The loading footer is removed only when the list holds more than
                                // one entry, and this happens before the new photos are added, so
                                // they follow the earlier ones directly.
                                if (items.size() > 1) {
                                    if (items.get(items.size() - 1) instanceof LoadingBean) {
                                        items.remove(items.size() - 1);
                                    }
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);

                                    String id = jo.getString("id");
                                    String user_id = jo.getString("user_id");
                                    String cat_id = jo.getString("cat_id");
                                    String img = jo.getString("img");
                                    String add_time = jo.getString("add_time");
                                    // is_cover falls back to 0 when the key is missing, but each
                                    // other field must be present. If one is missing, getString
                                    // throws, the loop stops, and the catch below only logs it.
                                    int is_cover = jo.has("is_cover") ? jo.getInt("is_cover") : 0;

                                    PicassoImageBean picassoImageBean = new PicassoImageBean();
                                    picassoImageBean.setId(id);
                                    picassoImageBean.setUser_id(user_id);
                                    picassoImageBean.setCat_id(cat_id);
                                    picassoImageBean.setImg(img);
                                    picassoImageBean.setAdd_time(add_time);
                                    picassoImageBean.setIs_cover(is_cover);
                                    items.add(picassoImageBean);
                                }

                                // Gives the same list back to the adapter and redraws all of it;
                                // the empty view then follows the list size.
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();

                                if(items.size() == 0) {
                                    showNoData();
                                }else{
                                    showNormal();
                                }
                            }

                        } else {
                            // A refused page is given back and its loading footer dropped, so the
                            // next scroll asks for the same page again.
                            if (page > 1) {
                                page--;
                            }
                            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                                adapter.notifyDataSetChanged();
                            }
                            Toast.makeText(XiangCeXiangPianListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A malformed list reply is only logged; the flags were already freed at
                        // the top.
                        e.printStackTrace();
                    }
                    break;
                }
                case SealHttpAction.REQUEST_CODE_delete_XiangPian: {
                    try {
                        String response = (String)result;

                        JSONObject jsonObject = new JSONObject(response);

                        String status_code = jsonObject.getString("status_code");
                        // As with an add, a 200 status keeps the dialog open and reloads page 1
                        // with the code that closes it. Otherwise the dialog closes and the server
                        // message is shown.
                        if (status_code.equals("200")) {
                            page=1;
                            request(SealHttpAction.REQUEST_CODE_xiangce_Get_All_XiangPian);
                        }else{
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(XiangCeXiangPianListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        DialogMaker.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Every failure closes any progress dialog and frees loading, so refresh and paging work
     * again. A failed list load also gives its page back and drops its loading footer, so the next
     * scroll asks for the same page again.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (requestCode == SealHttpAction.REQUEST_CODE_xiangce_Get_All_XiangPian || requestCode == SealHttpAction.REQUEST_CODE_Get_All_XiangCe_Quiet) {
            if (page > 1) {
                page--;
            }
            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Example: with items [A, B, LoadingBean], the footer becomes a LoadingEndBean. With an empty
     * list after a page-1 clear, the empty view shows instead. canLoadMore ends false in every
     * case, which overrides the true set at the top of onSuccess, so scrolling stops paging until
     * a later reply sets it again.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else {
            showNoData();
            adapter.notifyDataSetChanged();
        }
        canLoadMore = false;
    }

    public void onShowLoading() {
        // Posting makes setRefreshing run from the view's message queue instead of inline;
        // onHideLoading does the same.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Ignored while a load is in flight. Otherwise it shows the spinner and reloads page 1
        // with the code that closes the dialog.
        if (!isLoadingData) {
            onShowLoading();
            page = 1;
            request(SealHttpAction.REQUEST_CODE_xiangce_Get_All_XiangPian);
            isLoadingData = true;
        }
    }

    /**
     * Adds the loading footer at once, then asks for the next page 100 ms later through a Handler
     * on the calling thread. Example: with page 2 loaded, the runnable moves to page 3 and
     * requests it; if that reply is refused or fails, page goes back to 2. Nothing is added while
     * a load is in flight.
     */
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         // page is advanced here and is read again when the
                                                         // request runs, so refresh, delete and add all set
                                                         // it back to 1 first. A pull to refresh in the
                                                         // meantime is loading page 1 itself.
                                                         if (isLoadingData) {
                                                             return;
                                                         }
                                                         page++;
                                                         request(SealHttpAction.REQUEST_CODE_xiangce_Get_All_XiangPian);
                                                         isLoadingData = true;
                                                     }
                                                 }
                    , 100);
        }
    }


    /**
     * Asks before deleting currentOptPicassoImageBean. Confirming opens the progress dialog and
     * sends the delete request, and onSuccess or onFailure later closes that dialog. Cancel only
     * closes the question.
     */
    public void onDeleteDialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_dialog_title));
        builder.setMessage(getString(R.string.delete_xiangpian_dialog_content));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogMaker.showProgressDialog(XiangCeXiangPianListActivity.this, getString(R.string.text_loading), false);
                request(SealHttpAction.REQUEST_CODE_delete_XiangPian);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限请求，判断是否都返回了允许，返回则执行permissionsResult接口方法
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code 1 given to the picker, and ignores a result with no intent.
        // Only the first URI is read, because the picker allows one selection.
        if (requestCode == 1 && data != null) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            // Turns the content URI into a file path, which both the upload and the suffix logic
            // below need.
            imagePath = UriUtils.getRealFilePath(this, mSelected.get(0));
            Log.e("xxx", "imagePath->" + imagePath);

            // This dialog stays open through upload, the add request and the following reload; it
            // is closed by code 64, by a refused or unreadable add, or by a failure.
            DialogMaker.showProgressDialog(this, getString(R.string.upload_loading), false);
            startUploadImageFile();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads imagePath through AliOSSUtil under a name built from the platform sign, the stored
     * user code and the current time, then moves on to the add request. Each listener callback
     * switches to the UI thread before it touches imageUrl, the dialog or a toast.
     */
    public void startUploadImageFile() {
        final AliOSSUtil aliOSSUtil = new AliOSSUtil();
        aliOSSUtil.setOnUploadListener(new AliOSSUtil.OnUploadListener() {
            @Override
            public void onSuccess(final String shortUrl) {
                XiangCeXiangPianListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // imageUrl must be set before request(), because doInBackground reads it
                        // for the add call.
                        imageUrl = shortUrl;
                        request(SealHttpAction.REQUEST_CODE_XiangCe_Add_XiangPian);
                    }
                });
            }

            @Override
            public void onUpdateProgree(final String message) {
                XiangCeXiangPianListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress text replaces the upload dialog's message.
                        DialogMaker.updateLoadingMessage(message);
                    }
                });
            }

            @Override
            public void onFailure(final String info) {
                XiangCeXiangPianListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed upload ends the flow: the dialog opened in onActivityResult
                        // closes and no add request is sent.
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(XiangCeXiangPianListActivity.this, info, Toast.LENGTH_SHORT).show();
                        Log.e("xxx", "startUploadImageFile.startUploadImageFile.onFailure info=" + info);
                    }
                });
            }
        });

        String userCode = sps.getPreferenceValue("userCode", "");

        long timestamp = System.currentTimeMillis();
        // The suffix keeps the dot, so "/a/b/pic.jpg" gives ".jpg"; a file name without an
        // extension gives none.
        String suffix = imagePath.lastIndexOf(".") > imagePath.lastIndexOf("/")
                ? imagePath.substring(imagePath.lastIndexOf(".")) : "";
        // Example: with platSign "p", userCode "u7", a timestamp of 1000 and the path
        // "/a/pic.jpg", the object name is "p_u7_1000.jpg".
        aliOSSUtil.asyncUpload(XiangCeXiangPianListActivity.this, ZZApplication.platSign + "_" + userCode + "_" + timestamp + suffix, imagePath);
    }
}
