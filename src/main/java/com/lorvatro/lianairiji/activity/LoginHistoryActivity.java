/*
 * Lists the user's past logins page by page, with pull to refresh and a loading footer for the
 * next page. page, items, canLoadMore and isLoadingData are shared by the scroll listener, the
 * refresh handler and the response callbacks. A load moves page and sets isLoadingData; onSuccess
 * or onFailure clears isLoadingData, re-enables loading and, on an error, rolls page back. Each
 * onResume reloads from page 1. items is the adapter's backing list: LoginHistoryEntity rows,
 * sometimes followed by a LoadingBean or LoadingEndBean marker.
 */
package com.lorvatro.lianairiji.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.MultiTypeAdapter;
import com.lorvatro.lianairiji.adapter.multitype.OnLoadMoreListener;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.entity.LoginHistoryEntity;
import com.lorvatro.lianairiji.util.entity.LoginHistoryViewBinder;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.util.local.DBHelper;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private TextView tv_tips;
    private View rl_left_back, layout_nodate;
    private SharedPreferencesSettings sps;
    private DBHelper dbHelper;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts false and turns true only when a response arrives. The scroll listener clears it
     * before loading, so one trigger starts one load.
     */
    protected boolean canLoadMore = false;
    /**
     * True while a page request is out. It is set after getData and cleared in onSuccess and
     * onFailure.
     */
    protected boolean isLoadingData = false;
    protected MultiTypeAdapter adapter;
    /**
     * Handed to the adapter through setItems, and changes to it show only after
     * notifyDataSetChanged.
     */
    List<Object> items = new ArrayList<Object>();
    /**
     * With a single column every row, footers included, spans the full width, so the span lookup
     * returns 1 in all cases.
     */
    private static final int SPAN_COUNT = 1;
    /**
     * 1-based page sent by doInBackground. It is reset to 1 on resume and refresh, raised before a
     * next-page load, and lowered again after a failed one.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order);
        dbHelper = new DBHelper(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = (View) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        layout_nodate = (View) findViewById(R.id.layout_nodate);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        // The adapter picks a row layout by item class: history rows, the loading footer and the
        // end-of-list footer.
        adapter.register(LoginHistoryEntity.class, new LoginHistoryViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                } else if (item instanceof HistoryEntity) {
                    return 1;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // canLoadMore is cleared first, so further onLoadMore calls do nothing until a
                // response sets it true again.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
        // The list is shown at start; showNoData swaps it for the empty view.
        showNormal();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every return to the screen, so new entries appear. Unlike onRefresh,
        // it leaves isLoadingData untouched.
        updateData();
    }

    public void updateData() {
        page = 1;
        getData();
    }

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
        onShowLoading();
        page = 1;
        getData();
        // isLoadingData is set here so that a pending next-page timer from doLoadDataAgain sees it
        // and stands down.
        isLoadingData = true;
    }

    public void doLoadDataAgain() {
        // Appends the LoadingBean footer at once, then waits one second before asking for the next
        // page. Nothing happens while a load is already running.
        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A pull to refresh in the meantime reset page and is loading page 1 itself.
                    if (isLoadingData) {
                        return;
                    }
                    // After page 1 has loaded, page becomes 2 and getData asks for it.
                    page++;
                    getData();
                    isLoadingData = true;
                }
            }, 1000);
        }
    }

    /**
     * Called when a page comes back empty. With more than one item and a trailing LoadingBean, the
     * footer becomes a LoadingEndBean; an empty list shows the no-data view. canLoadMore ends
     * false, so scrolling loads nothing more until a refresh or resume gets a response.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else if (items.size() == 0) {
            showNoData();
        }
        canLoadMore = false;
    }

    public void getData() {
        // doInBackground sends the current page, so page must be set before this call.
        request(SealHttpAction.REQUEST_CODE_getLoginHistory);
    }

    public void showNormal() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
    }

    /**
     * This hides the whole refresh layout, so pull to refresh is gone until showNormal runs again
     * after a non-empty page.
     */
    public void showNoData() {
        swipeRefreshLayout.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_left_back:
                finish();
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_getLoginHistory:
                return action.getAllLoginHistory(page);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        onHideLoading();
        // Any response, even a null or error one, ends the loading state and allows the next load.
        canLoadMore = true;
        isLoadingData = false;
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_getLoginHistory:
                DialogMaker.dismissProgressDialog();
                try {
                    String response = (String) result;
                    JSONObject object = new JSONObject(response);
                    // This reply carries its status under status_code and compares it as text.
                    String status_code = object.getString("status_code");
                    if (status_code.equals("200")) {
                        // Page 1 replaces the list, so a refresh or resume drops the earlier
                        // pages.
                        if (page == 1) {
                            items.clear();
                        }
                        JSONObject dataObject = object.getJSONObject("data");
                        // Rows sit in data.data, and an empty array means there are no more pages.
                        JSONArray jsonArrayData = dataObject.getJSONArray("data");
                        // 请求成功
                        int size = jsonArrayData.length();
                        if (size == 0) {
                            onShowNoMore();
                        } else {
                            // The trailing LoadingBean is dropped before appending, so the new
                            // rows follow the earlier ones directly.
                            if (items.size() > 1) {
                                if (items.get(items.size() - 1) instanceof LoadingBean) {
                                    items.remove(items.size() - 1);
                                }
                            }
                            for (int i = 0; i < size; i++) {
                                JSONObject data = jsonArrayData.getJSONObject(i);
                                String id = data.getString("id");
                                String user_id = data.getString("user_id");
                                String login_time = data.getString("login_time");
                                String login_ip = data.getString("login_ip");
                                String app_no = data.getString("app_no");
                                LoginHistoryEntity historyEntity = new LoginHistoryEntity();
                                historyEntity.setId(id);
                                historyEntity.setUser_id(user_id);
                                historyEntity.setLogin_time(login_time);
                                historyEntity.setLogin_ip(login_ip);
                                historyEntity.setApp_no(app_no);
                                items.add(historyEntity);
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();

                            if (items.size() == 0) {
                                showNoData();
                            } else {
                                showNormal();
                            }
                        }
                    } else {
                        // A non-200 reply undoes the page step: a failed page 3 leaves page at 2,
                        // so the next load asks for 3 again. Page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        String message = object.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Closes both the progress dialog and the refresh spinner, whichever one the load had
        // shown.
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        // A failure also re-enables loading. page is rolled back and the LoadingBean footer
        // dropped, so the next load asks for the failed page again.
        canLoadMore = true;
        isLoadingData = false;
        if (page > 1) {
            page--;
        }
        // Only a trailing LoadingBean is removed; an end-of-list footer stays.
        if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
        }
    }

}
