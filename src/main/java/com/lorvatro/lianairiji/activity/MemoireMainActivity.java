/*
 * Shows the user's memoire entries as a paged list loaded from the server, with pull to refresh,
 * loading of further pages on scroll, a per-entry popup menu for edit, delete and calendar
 * reminders, and a button that opens the add screen once calendar permissions are settled. A
 * request code passed to request comes back through doInBackground, which makes the server call,
 * and then through onSuccess or onFailure, which parse the JSON reply into items and refresh the
 * adapter. The fields page, items, canLoadMore, isLoadingData and memoireEntity are shared by
 * these steps. memoireEntity must be set by onPopupMenuClick before a delete is requested, because
 * doInBackground reads it.
 */
package com.lorvatro.lianairiji.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.lorvatro.lianairiji.util.CalendarReminderUtils;
import com.lorvatro.lianairiji.util.PermissionsUtils;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.entity.MemoireEntity;
import com.lorvatro.lianairiji.util.entity.MemoireViewBinder;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemoireMainActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout rl_left_back;
    private ImageView iv_back, iv_new;
    private SharedPreferencesSettings sps;

    View in_empty;

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * Lets the scroll listener start a page load only after a reply has arrived. It is set true by
     * every reply, and set false when a load more starts or when onShowNoMore finds no further
     * entries.
     */
    protected boolean canLoadMore = false;
    /**
     * True while a refresh or load more request is in flight; onSuccess and onFailure clear it.
     * updateData never sets it, so an onResume reload does not block a pull to refresh.
     */
    protected boolean isLoadingData = false;
    /**
     * With one span, every row takes the full width, whatever the lookup below returns.
     */
    private static final int SPAN_COUNT = 1;

    /**
     * The list handed to the adapter: MemoireEntity rows, sometimes followed by one LoadingBean
     * spinner or one LoadingEndBean footer. Every element must be one of the three classes
     * registered on the adapter.
     */
    List<Object> items = new ArrayList<>();
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The entry last picked from a popup menu; the delete call in doInBackground reads its id.
     */
    private MemoireEntity memoireEntity;
    /**
     * Page number, starting at 1, sent to getAllMemoire. Refresh, resume and delete reset it to 1,
     * load more adds 1, and a refused or failed load takes 1 back off when it is above 1.
     */
    private int page = 1;

    /**
     * The two codes tell onRequestPermissionsResult which flow asked: the add button (10001) or an
     * entry's more button (10002).
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 10001;
    private final int BASIC_PERMISSION_REQUEST_CODE2 = 10002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memoire_main);
        ZZApplication.getInstance().addActivity(this);
        //设置顶部状态栏背景颜色
        StatusBarCompat.setStatusBarColor(MemoireMainActivity.this,
                getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(MemoireMainActivity.this);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);

        iv_new = (ImageView) findViewById(R.id.iv_new);
        iv_new.setOnClickListener(this);

        in_empty = (View) findViewById(R.id.in_empty);

        MemoireViewBinder memoireViewBinder = new MemoireViewBinder();
        // On Android 6 and later, the menu opens at once only if both calendar permissions are
        // already held. Otherwise they are requested under the second code, whose result handler
        // opens no menu even when granted, so the user has to tap again.
        memoireViewBinder.setOnclick(new MemoireViewBinder.ClickInterface() {
            @Override
            public void onMoreClick(View view, final MemoireEntity object) {
                List<String> permissions = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissions.clear();
                    if (MemoireMainActivity.this.checkSelfPermission(Manifest.permission.READ_CALENDAR)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_CALENDAR);
                    }
                    if (MemoireMainActivity.this.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_CALENDAR);
                    }

                    if (permissions.size() == 0) { //全部授权就直接显示菜单

                        showNormalPopupMenu(view, object);
                    }else {
                        String deniedPermissions[] = new String[permissions.size()];
                        MemoireMainActivity.this.requestPermissions(permissions.toArray(deniedPermissions), BASIC_PERMISSION_REQUEST_CODE2);
                    }
                }else {
                    //默认
                    showNormalPopupMenu(view, object);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(MemoireEntity.class, memoireViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        // Footer items ask for SPAN_COUNT spans and entries for 1; with SPAN_COUNT at 1 these are
        // the same, and the lookup only matters if the count grows.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);

        // canLoadMore is cleared before doLoadDataAgain, so repeated scroll callbacks during one
        // load add only one spinner and one request.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
        // The empty view stays hidden until a reply shows that there is nothing to list.
        showNormal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen returns to the front, for example after the add or
        // edit screen closes, so the list shows those changes.
        updateData();
    }

    @Override
    public void onClick(View v) {
        String token = sps.getPreferenceValue("token", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_new:
                requestBasicPermission();
                break;
        }
    }

    /**
     * Starts a fresh load of page 1; onSuccess clears items before it adds the new page.
     */
    public void updateData(){
        page = 1;
        request(SealHttpAction.REQUEST_CODE_Get_All_Memoire);
    }

    public void showNoData(){
        in_empty.setVisibility(View.VISIBLE);
    }

    public void showNormal(){
        in_empty.setVisibility(View.GONE);
    }


    @SuppressLint("RestrictedApi")
    public void showNormalPopupMenu(View v, final MemoireEntity object){

        // The calendar event key is the app name, the id in brackets, then the title; for id "7"
        // and title "Trip" it ends in "[7]Trip". onPopupMenuClick builds the same string to add or
        // delete the event, so a renamed entry no longer matches an event added under its old
        // title.
        String eventInfo = getString(R.string.app_name) + "[" + object.getId() + "]" + object.getTitle();
        // Whether an event with this key already exists decides which of the two menus is
        // inflated. Both menus send their clicks to onPopupMenuClick.
        if (CalendarReminderUtils.queryCalendarEvent(MemoireMainActivity.this, eventInfo)) {
            PopupMenu popupMenu = new PopupMenu(MemoireMainActivity.this, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_memoire_more, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override

                public boolean onMenuItemClick(MenuItem item) {
                    return onPopupMenuClick(item.getItemId(), object);
                }
            });

            popupMenu.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(MemoireMainActivity.this, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_memoire_more_open, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onPopupMenuClick(item.getItemId(), object);
                }
            });

            popupMenu.show();
        }

    }


    /**
     * Stores the chosen entry before acting on it, because a delete goes through request and
     * doInBackground later reads memoireEntity. It always returns true, so every menu click counts
     * as handled.
     */
    public boolean onPopupMenuClick(int resId, MemoireEntity object) {
        memoireEntity = object;
        String eventInfo = getString(R.string.app_name) + "[" + memoireEntity.getId() + "]" + memoireEntity.getTitle();
        String description = memoireEntity.getDesc();
        switch (resId) {
            case R.id.edit:
                Intent intent = new Intent(MemoireMainActivity.this, MemorieEditActivity.class);
                // Hands the whole entry to the edit screen; onResume reloads the list when that
                // screen closes.
                intent.putExtra("obj", object);
                startActivity(intent);
                break;
            case R.id.delete:
                DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                // The progress dialog shown here is dismissed by the reload that follows a
                // successful delete, by a refused or unreadable reply, or by onFailure.
                request(SealHttpAction.REQUEST_CODE_Delete_Memoire);
                break;
            case R.id.open_remind:
                try {
                    // A time that cannot be parsed is only logged; no event is added and no success
                    // is shown.
                    CalendarReminderUtils.addCalendarEvent(MemoireMainActivity.this, eventInfo, description,
                            TimeUtils.dateToStamp(memoireEntity.getTime()), 0);
                    Toast.makeText(MemoireMainActivity.this, "开启提醒成功", Toast.LENGTH_SHORT).show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Redraws all rows after the calendar change; the calendar is only checked again
                // when a menu is next opened.
                adapter.notifyDataSetChanged();
                break;
            case R.id.close_remind:
                CalendarReminderUtils.deleteCalendarEvent(MemoireMainActivity.this, eventInfo);
                Toast.makeText(MemoireMainActivity.this, "取消提醒成功", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_Get_All_Memoire:
                return action.getAllMemoire(page);
            case SealHttpAction.REQUEST_CODE_Delete_Memoire:
                return action.deleteMemoire(memoireEntity.getId());
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The spinner, canLoadMore and isLoadingData are reset first for every reply, including a
        // delete reply or a null result.
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_Get_All_Memoire:
                    // Also closes the progress dialog from a delete, because a successful delete
                    // leaves it open until this reload answers.
                    DialogMaker.dismissProgressDialog();
                    try {
                        String ret = (String) result;
                        final JSONObject retJsonObj = new JSONObject(ret);
                        String status_code = retJsonObj.getString("status_code");
                        // status_code is compared as the string "200"; any other value counts as a
                        // refusal and its message is shown.
                        if (status_code.equals("200")) {
                            // Page 1 replaces the list, and any later page is added to its end.
                            if (this.page == 1) {
                                items.clear();
                            }
                            JSONArray serialsJSONArray =  retJsonObj.getJSONObject("data").getJSONArray("data");
                            // An empty data array means no more pages. On page 1 the list has just
                            // been cleared, so onShowNoMore shows the empty view.
                            if (serialsJSONArray.length() == 0) {
                                onShowNoMore();
                            } else {
                                // Removes the spinner that doLoadDataAgain added before the new
                                // entries are appended. This runs only when the list has more than
                                // one item; page 1 has no spinner since it was cleared.
                                if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                                    items.remove(items.size() - 1);
                                }
                                for (int i = 0; i < serialsJSONArray.length(); i++) {
                                    JSONObject serialJSONObj = serialsJSONArray.getJSONObject(i);
                                    // Each key is read with getString, so a missing key throws
                                    // JSONException. The catch below then ends parsing, and the
                                    // entries already added stay in items.
                                    String memoire_id = serialJSONObj.getString("id");
                                    String from = serialJSONObj.getString("from");
                                    String to = serialJSONObj.getString("to");
                                    String title = serialJSONObj.getString("title");
                                    String desc = serialJSONObj.getString("desc");
                                    String type = serialJSONObj.getString("type");
                                    String duration = serialJSONObj.getString("duration");
                                    String time = serialJSONObj.getString("time");
                                    MemoireEntity obj = new MemoireEntity();
                                    obj.setId(memoire_id);
                                    obj.setFrom(from);
                                    obj.setTo(to);
                                    obj.setTitle(title);
                                    obj.setDesc(desc);
                                    obj.setDuration(duration);
                                    obj.setType(type);
                                    obj.setTime(time);
                                    items.add(obj);
                                }
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                // The empty view follows the list size after the append; this
                                // branch only runs when the page had entries.
                                if (items.size() == 0){
                                    showNoData();
                                }else {
                                    showNormal();
                                }
                            }
                        } else {
                            // A refused page is taken back so the next load more asks for it
                            // again: a refused page 3 leaves page at 2, and the next scroll
                            // requests 3.
                            if (page > 1) {
                                page--;
                            }
                            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                                adapter.notifyDataSetChanged();
                            }
                            Toast.makeText(MemoireMainActivity.this, retJsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SealHttpAction.REQUEST_CODE_Delete_Memoire:
                    try {
                        String ret = (String) result;
                        final JSONObject retJsonObj = new JSONObject(ret);
                        String status_code = retJsonObj.getString("status_code");
                        if (status_code.equals("200")) {
                            // A successful delete reloads from page 1; that reload's onSuccess
                            // closes the progress dialog.
                            page = 1;
                            request(SealHttpAction.REQUEST_CODE_Get_All_Memoire);
                        } else {
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(MemoireMainActivity.this, retJsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        DialogMaker.dismissProgressDialog();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Every failure closes the progress dialog and frees loading; only a list failure also
        // takes back the page and removes the spinner.
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (requestCode == SealHttpAction.REQUEST_CODE_Get_All_Memoire) {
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
     * Swaps a trailing spinner for the end footer when the list holds more than one item. A list
     * of one item or fewer is treated as empty and shows the empty view. canLoadMore stays false
     * until a later reply sets it again, because onSuccess set it true just before this call.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        }else {
            showNoData();
            adapter.notifyDataSetChanged();
        }
        canLoadMore = false;
    }

    /**
     * Posting to the view's queue runs setRefreshing on the UI thread after any pending layout.
     */
    public void onShowLoading() {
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
        // A pull made while another load is running is ignored; that load's reply hides the
        // spinner through onHideLoading.
        if (!isLoadingData) {
            onShowLoading();
            page = 1;
            request(SealHttpAction.REQUEST_CODE_Get_All_Memoire);
            isLoadingData = true;
        }
    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // The spinner row goes in at once, and the request is sent after 100 ms by the
            // runnable below.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // A Handler built with no arguments posts to the looper of the thread that builds it,
            // which is the main thread here, so the runnable reads the flags on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A pull to refresh in the meantime reset page and is loading page 1 itself.
                    if (isLoadingData) {
                        return;
                    }
                    // page is raised just before request so doInBackground asks for the next page.
                    page += 1;
                    request(SealHttpAction.REQUEST_CODE_Get_All_Memoire);
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    public void jumpNew(){
        startActivity(new Intent(MemoireMainActivity.this, MemorieAddActivity.class));
    }


    /**
     * Callback for the re-ask started in showRemainDialog. A grant opens the add screen, and a
     * refusal shows the dialog again, so the user loops until they grant or choose to carry on
     * without permissions.
     */
    private PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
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
     * Below Android 6, permissions are granted at install, so the add screen opens without a
     * check. On later versions only the missing permissions are requested, and the answer arrives
     * in onRequestPermissionsResult under the first code.
     */
    private void requestBasicPermission() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions.clear();
            if (this.checkSelfPermission(Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CALENDAR);
            }
            if (this.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_CALENDAR);
            }

            if (permissions.size() == 0) {
                jumpNew();
            } else {
                String deniedPermissions[] = new String[permissions.size()];
                this.requestPermissions(permissions.toArray(deniedPermissions), BASIC_PERMISSION_REQUEST_CODE);
            }
        } else {
            jumpNew();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case BASIC_PERMISSION_REQUEST_CODE:
                // One refusal shows the dialog. An empty grantResults, as when the request is
                // interrupted, passes the loop and opens the add screen.
                for (int i = 0; i < grantResults.length; i++) {
                    int gra = grantResults[i];
                    if (gra != PackageManager.PERMISSION_GRANTED) {
                        showRemainDialog();
                        return;
                    }
                }
                jumpNew();
                break;
            case BASIC_PERMISSION_REQUEST_CODE2:
                // For the menu flow a full grant does nothing further; the user taps the more
                // button again to get the menu.
                for (int i = 0; i < grantResults.length; i++) {
                    int gra = grantResults[i];
                    if (gra != PackageManager.PERMISSION_GRANTED) {
                        showRemainDialog();
                        return;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // The re-ask from showRemainDialog answers through PermissionsUtils.
                PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Offers to ask for both calendar permissions again through PermissionsUtils, or to go on
     * without them. Going on always opens the add screen, even when the dialog came from an
     * entry's more button.
     */
    private void showRemainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MemoireMainActivity.this);
        builder.setMessage("未获得相应权限，备忘录功能将无法正常使用，是否继续？");
        builder.setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR};
                PermissionsUtils.getInstance().chekPermissions(MemoireMainActivity.this, permissions, permissionsResult);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("就这样使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpNew();
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
