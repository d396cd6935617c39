/*
 * Shows a paged list of anniversary entries fetched from the server, with pull-to-refresh,
 * scroll-triggered paging, and a per-item popup menu for editing or deleting. Every load or delete
 * goes through request(). doInBackground picks the server call, and the reply reaches onSuccess or
 * onFailure, where JSON is turned into JiNianRiEntity objects in the shared items list. The fields
 * page, canLoadMore and isLoadingData tie these paths together: resume and refresh reset page to
 * 1, load-more appends a LoadingBean footer and advances page, and every reply clears the flags
 * again. A separate calendar-permission flow ends in jumpNew, whether the permissions are granted
 * or the user continues without them.
 */
package com.lorvatro.lianairiji.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
import com.lorvatro.lianairiji.util.PermissionsUtils;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.JiNianBenViewBinder;
import com.lorvatro.lianairiji.util.entity.JiNianRiEntity;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 纪念日列表
 */
public class JiNianRiMainActivity extends BaseActivity  implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Renders items by class: JiNianRiEntity rows, the LoadingBean footer and the LoadingEndBean
     * end marker, each through the binder registered in onCreate.
     */
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;//列表数据展示控件
    protected SwipeRefreshLayout swipeRefreshLayout;
    private static final int SPAN_COUNT = 1;//控制一行显示几个控件，可改为1或2测试效果。

    /**
     * Set true by every reply. It is cleared by onShowNoMore and by the scroll listener just
     * before doLoadDataAgain, so further bottom-of-list scroll events are ignored until the next
     * reply arrives.
     */
    protected boolean canLoadMore = false;// 是否可以加载更多数据

    /**
     * Set only by onRefresh and by the delayed load-more runnable; updateData and the reload after
     * a delete leave it false.
     */
    protected boolean isLoadingData = false;// 用来标示是否正在加载数据，防止同时并发加载更多数据。

    /**
     * The same list is handed to the adapter and read by the span lookup. It may end with a
     * LoadingBean or LoadingEndBean footer, which the reply handlers strip before appending or on
     * failure.
     */
    List<Object> items = new ArrayList<>();// 用于存储数据的集合

    private SharedPreferencesSettings sps ;
    private RelativeLayout rl_left_back;//返回按钮
    private ImageView iv_back;//返回ICON
    private ImageView iv_new;//新建ICON

    /**
     * Read by doInBackground when the list request runs. It is reset to 1 for a fresh load,
     * incremented by load-more, and decremented after a failed or non-200 reply for a page above
     * 1. Example: on page 2, load-more sets 3; if that request fails, page goes back to 2 and the
     * next scroll asks for 3 again.
     */
    private int page = 1;//页码
    private JiNianRiEntity jiNianRiEntity;//纪念日实体类，主要用来弹出菜单时，取得此纪念日的ID

    /**
     * Links requestPermissions in requestBasicPermission to the matching case in
     * onRequestPermissionsResult; other codes fall through to the superclass.
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 10001;
    /**
     * Receives the result of the re-check started from showRemainDialog. If the permissions are
     * granted it opens the new-entry screen; if they are refused it shows the same dialog again,
     * so the user can retry as often as they like.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            jumpNew();
        }

        @Override
        public void forbitPermissons() {
            showRemainDialog();
        }
    };

    /**
     * Empty-state view toggled by showNoData and showNormal; hidden at the end of onCreate until a
     * reply decides otherwise.
     */
    View in_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_jinianri_main);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, JiNianRiMainActivity.this.getResources().getColor(R.color.de_title_bg));

        sps = new SharedPreferencesSettings(this);

        rl_left_back = (RelativeLayout) this.findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        iv_back = (ImageView) this.findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);//返回

        iv_new = (ImageView) this.findViewById(R.id.iv_new);
        iv_new.setOnClickListener(this);//新建

        in_empty = this.findViewById(R.id.in_empty);

        // The binder reports taps on an item's more button here; the popup is anchored to the
        // tapped view and remembers that row's entity.
        JiNianBenViewBinder jiNianBenViewBinder = new JiNianBenViewBinder();
        jiNianBenViewBinder.setOnclick(new JiNianBenViewBinder.ClickInterface() {
            @Override
            public void onMoreClick(View v, JiNianRiEntity jiNianRiEntity) {
                //弹出数据操作菜单
                showNormalPopupMenu(v,jiNianRiEntity);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(JiNianRiEntity.class,jiNianBenViewBinder );
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        //判断ViewType

        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        // Footer beans take SPAN_COUNT columns so they fill a whole row, while entries take one.
        // With SPAN_COUNT 1 every row holds one item. With 2, entries pair up and the loading
        // footer stays full width.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean) {
                    return SPAN_COUNT;
                } else if (item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });

        //设置布局管理器
        recyclerView.setLayoutManager(gridLayoutManager);
        //添加分割线
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        //关联数据适配器
        recyclerView.setAdapter(adapter);

        //实现数据加载更多的监听
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The flag is cleared before loading so repeated scroll callbacks at the bottom do
                // not queue a second footer or request.
                if(canLoadMore){
                    canLoadMore = false;
                    doLoadDataAgain();

                }
            }
        });
        showNormal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return from another screen, such as after adding or
        // editing an entry, so the list always reloads from page 1.
        updateData();//进页面后加载最新数据
    }

    @Override
    public void onClick(View v) {
        // 获取登陆信息
        String token = sps.getPreferenceValue("token", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_left:
            // The back row and its icon share one case and both finish the activity.
            case R.id.rl_left_back://返回
                finish();
                break;
            case R.id.iv_new://新建
                // The new button opens JiNianRiAddActivity directly; the permission-checked path
                // to MemorieAddActivity is separate.
                Intent intent = new Intent(this,JiNianRiAddActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 刷新数据，从第一页重新加载纪念日列表
     */
    public void updateData() {
        // Resetting page makes the reply clear items before adding the first page, instead of
        // appending to the old rows.
        page = 1;
        request(SealHttpAction.REQUEST_CODE_Get_All_JiNianRi);//获取纪念日列表
    }

    /*-----------------------------页面逻辑封装------------*/
    //页面状态视图处理
    public void showNoData(){
        in_empty.setVisibility(View.VISIBLE);
    }
    public void showNormal(){
        in_empty.setVisibility(View.GONE);
    }

    //----------------------弹出菜单-----------------------//
    public void showNormalPopupMenu(View v,JiNianRiEntity jiNianRiEntity) {
        PopupMenu popup = new PopupMenu(this, v); // 第二个参数是绑定的那个view
        //获取菜单填充器
        MenuInflater inflater = popup.getMenuInflater();
        //填充菜单
        inflater.inflate(R.menu.menu_rijiben_more, popup.getMenu());
        //绑定菜单项的点击事件
        popup.setOnMenuItemClickListener(item -> onPopupMenuClick(item.getItemId(),jiNianRiEntity));
        //显示
        popup.show();

    }

    /**
     * The entity is stored in a field because doInBackground reads it for request 52, so it must
     * be set before request(SealHttpAction.REQUEST_CODE_Delete_JiNianRi) is issued below.
     */
    public boolean onPopupMenuClick(int id,JiNianRiEntity jiNianRiEntity) {
        this.jiNianRiEntity = jiNianRiEntity;//传递参数
        switch (id) {
            case R.id.delete:
                DialogMaker.showProgressDialog(this,
                        getString(R.string.text_loading), false);
                // The progress dialog stays up after a successful delete; it is dismissed by the
                // list reload that follows, or directly on an error status, an unreadable reply or
                // a failure.
                request(SealHttpAction.REQUEST_CODE_Delete_JiNianRi);//删除指定的纪念日
                break;
            case R.id.edit://修改纪念日
                Intent intent = new Intent(this,JiNianRiEditActivity.class);
                // The entity travels as an extra under "obj", so JiNianRiEntity has to be
                // Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra("obj", jiNianRiEntity);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**********************数据请求*****************/
    /**
     * 根据参数，执行不同的操作
     */
    @Override
    public Object doInBackground(int what, String url) throws HttpException {
        // Chooses the server call by request code, using page and jiNianRiEntity as they stand
        // when the request runs. Unknown codes return null, which onSuccess ignores after
        // resetting the flags.
        switch (what) {
            case SealHttpAction.REQUEST_CODE_Get_All_JiNianRi://获取纪念日列表
                return action.getAllJiNianRi(page);
            case SealHttpAction.REQUEST_CODE_Delete_JiNianRi://删除指定纪念日
                return action.deleteJiNianRi(jiNianRiEntity.getId());
            default:
                break;
        }
        return null;
    }

    /***********************处理数据的返回*****************************/
    /**
     * 请求成功后{@link #onSuccess(int, Object)}和失败后{@link #onFailure(int, int, Object)}都会回调，都在UI线程工作。
     * 在这里边可以更新UI
     */
    @Override
    public void onSuccess(int what, Object result) {
        // The paging flags are reset before the null check, so even a null result unblocks later
        // refreshes and load-more.
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (result == null)
            return;
        switch (what) {
            case SealHttpAction.REQUEST_CODE_Get_All_JiNianRi://获取纪念日列表
                // Dismisses any progress dialog, including the one left open after a successful
                // delete.
                DialogMaker.dismissProgressDialog();
                try {
                    String res = (String) result;
                    JSONObject object = new JSONObject(res);
                    // status_code is compared as a string. A missing key or malformed JSON throws,
                    // lands in the catch, and leaves the list as it was.
                    if (object.getString("status_code").equals("200")) {//状态码为200说明成功返回数据
                        // Clearing only on page 1 lets later pages append below the rows already
                        // shown.
                        if(page == 1){//当前是第一页则清空原来列表数据
                            items.clear();
                        }
                        JSONObject data = object.getJSONObject("data");//获取数据对象
                        JSONArray messages = data.getJSONArray("data");//获取纪念日数组
                        // On a load-more, an empty page turns the footer into the end marker. On
                        // page 1 the list has just been cleared, so onShowNoMore shows the empty
                        // view.
                        if (messages.length() == 0) {//纪念日数据为空数组时调够加载逻辑
                            onShowNoMore();
                            return;
                        }
                        // 格式化 先遍历之前，清除最后一项loading，因为是复用的，也需要清除LoadingBean，防止出现两个LoadingBean的问题
                        if (items.size() > 1) {
                            Object last = items.get(items.size() - 1);
                            if (last instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                            }
                        }
                        // 遍历
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject message = messages.getJSONObject(i);
                            // getString throws on a missing key, which sends control to the catch
                            // and keeps the entries added before it.
                            String idStr = message.getString("id");
                            String userId = message.getString("user_id");
                            String date = message.getString("date");
                            String title = message.getString("title");
                            String addTime = message.getString("add_time");
                            JiNianRiEntity jiNianRiEntity = new JiNianRiEntity();
                            jiNianRiEntity.setId(idStr);
                            jiNianRiEntity.setUser_id(userId);
                            jiNianRiEntity.setDate(date);
                            jiNianRiEntity.setTitle(title);
                            jiNianRiEntity.setAdd_time(addTime);
                            items.add(jiNianRiEntity);
                        }
                        // The adapter is notified once per page rather than once per entry.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        if(items.size() == 0){
                            showNoData();
                        }else {
                            showNormal();
                        }
                    }else{
                        // Undoes the increment made by load-more so the same page is asked for
                        // next time; page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        // Drops the load-more footer so the list ends with real entries again
                        // before the error message shows.
                        if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(JiNianRiMainActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_Delete_JiNianRi:
                try {
                    String res = (String) result;
                    JSONObject object = new JSONObject(res);
                    // A successful delete reloads from page 1 instead of removing the row locally,
                    // so the list reflects what the server now holds.
                    if (object.getString("status_code").equals("200")) {//状态码为200说明删除纪念日成功
                        page = 1;
                        request(SealHttpAction.REQUEST_CODE_Get_All_JiNianRi);//获取纪念日数据
                    }else{
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(JiNianRiMainActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }catch (Exception e){
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求失败后的回调
     */
    @Override
    public void onFailure(int what, int state, Object result) {
        // Runs for every request code, so a failed delete or list load does not leave the progress
        // dialog or refresh spinner up.
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        // Only list requests changed page or added a footer, so only they need rolling back; a
        // failed delete leaves list state untouched.
        if (what == SealHttpAction.REQUEST_CODE_Get_All_JiNianRi) {
            if (page > 1) {
                page--;
            }
            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    //把最后一项loading替换为加载完毕，或直接删除都行
    public void onShowNoMore() {
        // With two or more items and a trailing LoadingBean, the footer is swapped for a
        // LoadingEndBean. With zero or one item, the empty view is shown instead.
        if (items.size() > 1) {
            Object last = items.get(items.size() - 1);
            if (last instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        }else{
            showNoData();
            adapter.notifyDataSetChanged();
        }
        // Paging stays off until the next reply sets canLoadMore again, for example after a
        // pull-to-refresh.
        canLoadMore = false;
    }

    //显示下拉刷新
    public void onShowLoading() {
        // Posting queues setRefreshing on the view's message queue instead of calling it
        // immediately; onHideLoading does the same, so both changes run in the order they were
        // posted.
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
        // Ignored while another load is running. A user-started spinner then stays visible until
        // that load's reply calls onHideLoading.
        if (!isLoadingData) {
            onShowLoading();
            page = 1;
            request(SealHttpAction.REQUEST_CODE_Get_All_JiNianRi);
            isLoadingData = true;
        }
    }

    /**
     * 加载更多数据
     */
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // The footer is added at once, so the user sees progress during the 100 ms delay and
            // the request that follows.
            items.add(new LoadingBean());
            // 设置数据，并刷新
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            //延迟后请求下一页数据
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page advances only when the request is actually sent. A refresh within the
                    // delay reset page and is loading page 1 itself.
                    if (isLoadingData) {
                        return;
                    }
                    page = page + 1;
                    request(SealHttpAction.REQUEST_CODE_Get_All_JiNianRi);
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    //跳转新建
    public void jumpNew(){
        Intent intent = new Intent(this,MemorieAddActivity.class);
        startActivity(intent);
    }

    /**
     * 权限管理
     */
    private void requestBasicPermission(){
        // Collects only the calendar permissions not yet granted, so the system prompt asks for
        // just those.
        List<String> permissionList = new ArrayList<String>();
        if(Build.VERSION.SDK_INT >= 23) {//版本大于等于23则申请运行权限
            permissionList.clear();
            if (checkSelfPermission(Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_CALENDAR);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_CALENDAR);
            }
            // When both permissions are already granted, no prompt appears and the new-entry
            // screen opens at once.
            if (permissionList.size() == 0) {
                //permission has granted.
                jumpNew();//添加备忘录
            } else {
                //多个权限同时申请
                requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                        BASIC_PERMISSION_REQUEST_CODE);
            }
        }else {
            //如果SDK版本低于23，代表6.0，就直接添加了，因为如果当前手机大于等于6.0会需要判断是否开启了权限，低于6.0则没有这个功能
            jumpNew();//添加备忘录
        }
    }

    /**
     * 申请权限返回值
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        //这里只处理我们申请的权限
        switch (requestCode) {
            case BASIC_PERMISSION_REQUEST_CODE:
                // Starts as true, so an empty grantResults array is treated as a full grant and
                // opens the new-entry screen.
                boolean isAllGranted = true;
                //检查是否有没有同意权限的选项，如果有则弹出未获得相应权限的提示弹窗
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    //所有的权限都授予了
                    jumpNew();//添加备忘录
                }else{
                    showRemainDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
        }
    }

    /**
     * 显示提示弹窗
     */
    private void showRemainDialog(){
        // Both buttons end up near jumpNew. The positive button re-checks both permissions through
        // PermissionsUtils with permissionsResult, and the negative button opens the screen
        // without them.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("未获得相应权限，备忘录提醒功能将无法正常使用，是否继续？");
        dialog.setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] permissions = {Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR};
                PermissionsUtils.getInstance().chekPermissions(JiNianRiMainActivity.this, permissions, permissionsResult);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("就这样使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpNew();//添加备忘录
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
