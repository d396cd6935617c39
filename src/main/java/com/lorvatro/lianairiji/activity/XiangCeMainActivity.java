/*
 * Shows the user's albums as a two-column grid, loads them page by page from the server, and lets
 * the user add, rename or delete an album. Each request code passed to request is served by the
 * matching server call in doInBackground, and its answer is handled in onSuccess or onFailure
 * under the same code. Dialog callbacks store the chosen album or typed name in fields first,
 * because doInBackground reads those fields when it builds the call. Pull-to-refresh and
 * scroll-to-end share the page counter, the items list and two flags. A successful add, edit or
 * delete always triggers a reload from page 1.
 */
package com.lorvatro.lianairiji.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.adapter.multitype.MultiTypeAdapter;
import com.lorvatro.lianairiji.adapter.multitype.OnLoadMoreListener;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.ImageCategoryEntity;
import com.lorvatro.lianairiji.util.entity.ImageCategoryViewBinder;
import com.lorvatro.lianairiji.util.entity.JiNianRiEntity;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.InputDialog;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册主页
 */
public class XiangCeMainActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * 布局控件的声明
     */
    private RelativeLayout rl_left_back;
    private ImageView iv_back; //返回键
    private SharedPreferencesSettings sps;
    private ImageView iv_new;
    View in_empty;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true after every finished request and set to false by the load-more listener and
     * onShowNoMore, so one scroll asks for the next page only once per server answer.
     */
    protected boolean canLoadMore = false;//禁止重复加载
    /**
     * Set when a refresh or load-more request is sent and cleared in onSuccess and onFailure, so
     * those two paths never send album list requests that overlap.
     */
    protected boolean isLoadingData = false;//禁止重复加载
    /**
     * The list the adapter shows: album entities, plus a LoadingBean or LoadingEndBean footer at
     * the end while a page loads or after the last page. The span lookup and the paging code read
     * it directly.
     */
    List<Object> items = new ArrayList<>();
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    private static final int SPAN_COUNT = 2;
    /**
     * The album picked by the last delete or edit tap. doInBackground reads its id, so this field
     * must be set before either of those requests is sent.
     */
    ImageCategoryEntity imageCategoryEntity;
    /**
     * The page number sent with the album list request, starting at 1. Load-more raises it,
     * refresh and reload reset it to 1, and a failed later page lowers it again.
     */
    private int page = 1;
    private final int BASIC_PERMISSION_REQUEST_CODE = 10001;
    /**
     * The name typed into the add or edit dialog. It is stored before the request because
     * doInBackground passes it to the server call.
     */
    String xiangceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangce_main);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_left);//查找控件ID
        iv_back.setOnClickListener(this);//给iv_back设置点击监听事件
        iv_new = (ImageView) findViewById(R.id.iv_new); //添加按钮
        iv_new.setOnClickListener(this);//添加按钮设置点击监听事件
        in_empty = findViewById(R.id.in_empty);
        ImageCategoryViewBinder binder = new ImageCategoryViewBinder();//初始化相册
        // Both callbacks store the tapped album before opening a dialog, since the dialog's
        // confirm path and doInBackground use that field.
        binder.setOnclick(new ImageCategoryViewBinder.ClickInterface() {//设置相册点击事件
            @Override
            public void onDelete(View view, ImageCategoryEntity imageCategoryEntity) {//相册删除的点击事件
                XiangCeMainActivity.this.imageCategoryEntity = imageCategoryEntity;
                onDeleteDialogShow();//弹出相册删除确认框
            }

            @Override
            public void onEdit(View view, ImageCategoryEntity imageCategoryEntity) {//相册编辑的点击事件
                XiangCeMainActivity.this.imageCategoryEntity = imageCategoryEntity;
                onEditDialogShow();//弹出相册编辑对话框
            }
        });
        //recyclerView初始化相关
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findViewById(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(ImageCategoryEntity.class, binder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());//加载中
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());//加载完毕
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        // Footer items span both columns and albums take one. For example, three albums and a
        // LoadingBean are laid out as rows [a, b], [c], [footer], because the footer cannot fit
        // beside c.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (items.get(position) instanceof LoadingBean || items.get(position) instanceof LoadingEndBean) ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // canLoadMore is set to false before loading, so further scroll callbacks while
                // the footer is showing cannot queue a second page. It becomes true again only
                // when the request answers.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
        // The empty layout stays hidden until the first answer decides whether there are any
        // albums.
        showNormal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the grid
        // always reloads from page 1 and shows albums changed elsewhere.
        updateData();
    }

    /**
     * 控件添加监听器,设置监听事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_new:
                //弹出添加框
                InputDialog addDialog = new InputDialog(this);
                addDialog.setOnButtonClickListener(new InputDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm(String data) {
                        // The loading dialog opened here is closed only after the add answers and
                        // the reload that follows it also answers.
                        xiangceName = data;
                        DialogMaker.showProgressDialog(XiangCeMainActivity.this, getString(R.string.text_loading), false);
                        request(SealHttpAction.REQUEST_CODE_Add_XiangCe);//联网请求数据
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                addDialog.show();
                break;
        }
    }

    /**
     * 重新加载第一页数据
     */
    public void updateData() {//联网请求
        // This path does not set isLoadingData, so a pull-to-refresh during this reload is not
        // blocked.
        page = 1;
        request(SealHttpAction.REQUEST_CODE_Get_All_XiangCe);
    }

    /**
     * 展示空布局
     */
    public void showNoData() {
        in_empty.setVisibility(View.VISIBLE);
    }

    /**
     * 展示普通布局
     */
    public void showNormal() {
        in_empty.setVisibility(View.GONE);
    }

    /**
     * 弹出日记本的菜单
     * @param view
     * @param jiNianRiEntity
     */
    public void showNormalPopupMenu(View view, final JiNianRiEntity jiNianRiEntity) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_rijiben_more, popup.getMenu());
        // onPopupMenuClick always returns true, which marks the menu click as handled.
        popup.setOnMenuItemClickListener(item -> onPopupMenuClick(item.getItemId(), jiNianRiEntity));
        popup.show();
    }

    /**
     * 日记本菜单的点击事件
     * @param id
     * @param jiNianRiEntity
     * @return
     */
    public boolean onPopupMenuClick(int id, JiNianRiEntity jiNianRiEntity) {
        switch (id) {
            case R.id.delete:
                DialogMaker.showProgressDialog(XiangCeMainActivity.this, getString(R.string.text_loading), false);
                request(SealHttpAction.REQUEST_CODE_Delete_JiNianRi);
                break;
            case R.id.edit:
                Intent intent = new Intent(this, JiNianRiEditActivity.class);
                // The whole entity is passed as the "obj" extra, so JiNianRiEditActivity receives
                // it without another lookup.
                intent.putExtra("obj", jiNianRiEntity);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * 后台执行联网请求
     * @param id
     * @param obj
     * @return
     * @throws HttpException
     */
    @Override
    public Object doInBackground(int id, String obj) throws HttpException {
        // Each request code maps to one server call built from the current fields. Any other code
        // returns null, and onSuccess ignores a null result after resetting the flags.
        switch (id) {
            case SealHttpAction.REQUEST_CODE_Get_All_XiangCe:
                return action.getAllCategory(page);
            case SealHttpAction.REQUEST_CODE_Add_XiangCe:
                return action.addCategory(xiangceName);
            case SealHttpAction.REQUEST_CODE_delete_XiangCe:
                return action.deleteXiangCe(imageCategoryEntity.getId());
            case SealHttpAction.REQUEST_CODE_edit_XiangCe:
                return action.editXiangCe(xiangceName, imageCategoryEntity.getId());
            default:
                return null;
        }
    }

    /**
     * 成功后回调
     * @param id
     * @param result
     */
    @Override
    public void onSuccess(int id, Object result) {
        // The refresh animation and both flags are reset before the null check, so even an empty
        // result lets loading start again.
        onHideLoading();//隐藏刷新动画
        canLoadMore = true;
        isLoadingData = false;
        if (result == null) {
            return;
        }
        switch (id) {
            case SealHttpAction.REQUEST_CODE_Get_All_XiangCe:
                // This dismiss also closes the loading dialog opened by add, edit or delete, since
                // each of those chains into this reload on success.
                DialogMaker.dismissProgressDialog();
                try {
                    String jsonString = (String) result;
                    JSONObject json = new JSONObject(jsonString);
                    String status_code = json.getString("status_code");
                    if (status_code.equals("200")) {
                        // Page 1 replaces the whole list, and later pages append to it.
                        if (page == 1) {
                            items.clear();
                        }
                        JSONArray array = json.getJSONObject("data").getJSONArray("data");//获取data中的data，这里存放相册的各种信息
                        // On page 1 the list has just been cleared, so onShowNoMore shows the
                        // empty layout. On later pages it swaps the loading footer for the end
                        // footer.
                        if (array.length() == 0) {
                            onShowNoMore();
                            return;
                        }
                        // The loading footer is removed before appending, so the new albums follow
                        // the previous ones directly and the footer is not left in the middle.
                        if (items.size() > 1) {
                            if (items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                            }
                        }
                        for (int i = 0; i < array.length(); i++) {//从data/data中获取数据封装成ImageCategoryEntity类型
                            // Each album object needs all seven keys. getString and getInt throw
                            // JSONException when a key is missing, and the catch below only prints
                            // it.
                            JSONObject albumJson = array.getJSONObject(i);
                            String albumId = albumJson.getString("id");
                            String user_id = albumJson.getString("user_id");
                            String name = albumJson.getString("name");
                            String type = albumJson.getString("type");
                            String img = albumJson.getString("img");
                            String add_time = albumJson.getString("add_time");
                            int photos_count = albumJson.getInt("photos_count");
                            ImageCategoryEntity item = new ImageCategoryEntity();
                            item.setId(albumId);
                            item.setUser_id(user_id);
                            item.setName(name);
                            item.setType(type);
                            item.setImg(img);
                            item.setAdd_time(add_time);
                            item.setPhotos_count(photos_count);
                            items.add(item);
                        }
                        // The same list object is handed to the adapter, and notifyDataSetChanged
                        // redraws the whole grid rather than only the added range.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();//刷新列表
                        if (items.size() == 0) {//因为可能没有相册，空布局显示
                            showNoData();
                        } else {
                            showNormal();
                        }
                    } else {
                        // For any status other than 200, the server's message is shown and the
                        // albums are left unchanged. A refused next page is given back and its
                        // loading footer dropped, so the next scroll asks for it again.
                        if (page > 1) {
                            page--;
                        }
                        if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(this,json.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_Add_XiangCe://添加相册
            case SealHttpAction.REQUEST_CODE_delete_XiangCe://删除相册
            case SealHttpAction.REQUEST_CODE_edit_XiangCe://编辑相册
                try {
                    String jsonString = (String) result;
                    JSONObject json = new JSONObject(jsonString);
                    String status_code = json.getString("status_code");
                    if (status_code.equals("200")) {
                        // On success the list reloads from page 1, and the loading dialog stays
                        // open until that reload's onSuccess dismisses it.
                        page = 1;
                        request(SealHttpAction.REQUEST_CODE_Get_All_XiangCe);
                    } else {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // The dialog is closed here because a parse error means no reload follows to
                    // close it.
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * 出现异常时进行的回调
     * @param id
     * @param errorCode
     * @param obj
     */
    @Override
    public void onFailure(int id, int errorCode, Object obj) {
        // Failures close the dialog and stop the refresh animation. The albums are not changed; a
        // failed next page is given back and its loading footer dropped, so the next scroll asks
        // for it again.
        DialogMaker.dismissProgressDialog();
        onHideLoading();//隐藏刷新动画
        canLoadMore = true;
        isLoadingData = false;
        if (id == SealHttpAction.REQUEST_CODE_Get_All_XiangCe) {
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
     * SwipeRefreshLayout加载到最后
     */
    public void onShowNoMore() {//若末尾是加载中的布局，替换为全部加载完毕的布局
        // Example: a page 1 answer with no albums leaves the list empty, so the else branch shows
        // the empty layout. A later empty page finds the LoadingBean at the end and replaces it
        // with LoadingEndBean.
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
        // Scrolling no longer asks for pages after this. The next request answer sets canLoadMore
        // back to true.
        canLoadMore = false;
    }

    /**
     * SwipeRefreshLayout显示刷新loading
     */
    public void onShowLoading() {
        // The change is posted to the view's message queue instead of being set directly, so it
        // runs on the UI thread in order with other pending view work.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * SwipeRefreshLayout关闭刷新loading
     */
    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * SwipeRefreshLayout刷新
     */
    @Override
    public void onRefresh() {
        // A refresh that arrives while a page is loading is dropped, which keeps page from being
        // reset during a load-more request.
        if (!isLoadingData) {
            onShowLoading();
            page = 1;
            request(SealHttpAction.REQUEST_CODE_Get_All_XiangCe);
            isLoadingData = true;
        }
    }

    /**
     * RecyclerView加载更多数据
     */
    public void doLoadDataAgain() {//加载下一页
        if (!isLoadingData) {
            // The footer is added at once so the user sees it loading. The page number is raised
            // only when the delayed task runs.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();//刷新列表
            // A Handler created without arguments uses the current thread's looper. This method is
            // called from the scroll listener, so the task runs on the UI thread after about 100
            // ms. Example: with page 1 shown, page becomes 2 and is requested. If that request
            // fails, onFailure sets page back to 1 and removes the footer.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A pull to refresh in the meantime reset page and is loading page 1 itself.
                    if (isLoadingData) {
                        return;
                    }
                    page = page + 1;
                    request(SealHttpAction.REQUEST_CODE_Get_All_XiangCe);
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    /**
     * 弹出相册编辑对话框
     */
    public void onEditDialogShow() {
        InputDialog editDialog = new InputDialog(this);
        // The input starts with the album's current name, so confirming without edits sends the
        // same name.
        editDialog.setXiangCeName(imageCategoryEntity.getName());//调取相册的名字设置输入框
        editDialog.setOnButtonClickListener(new InputDialog.OnButtonClickListener() {//给输入框设置点击事件
            @Override
            public void onConfirm(String data) {
                xiangceName = data;
                DialogMaker.showProgressDialog(XiangCeMainActivity.this, getString(R.string.text_loading), false);
                // The typed name is sent with the id of the album stored when its edit button was
                // tapped.
                request(SealHttpAction.REQUEST_CODE_edit_XiangCe);//联网请求修改相册
            }

            @Override
            public void onCancel() {

            }
        });
        editDialog.show();
    }

    /**
     * 删除相册
     */
    public void onDeleteDialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_dialog_title));
        builder.setMessage(getString(R.string.delete_dialog_content));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogMaker.showProgressDialog(XiangCeMainActivity.this, getString(R.string.text_loading), false);
                // The delete uses the id stored in imageCategoryEntity when the album's delete
                // button was tapped.
                request(SealHttpAction.REQUEST_CODE_delete_XiangCe);//联网请求删除对应ID的相册
            }
        });
        // This button only closes the dialog, which AlertDialog buttons do by default, so nothing
        // is sent.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
