/*
 * Shows a paged list of coin ledger records, with pull-to-refresh and scroll-to-load-more. Each
 * page is fetched through request with SealHttpAction.REQUEST_CODE_tilirecode: doInBackground
 * calls action.getTili with the current page, and onSuccess parses the JSON string into
 * CoinDetailEntity rows added to items, clearing the list first when page is 1. The flags
 * canLoadMore and isLoadingData, together with a trailing LoadingBean or LoadingEndBean footer in
 * items, coordinate refresh, load-more and failure handling. onResume reloads page 1 each time the
 * screen comes back to the foreground. When a later page fails, page is rolled back by one so the
 * same page is asked for again.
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
import com.lorvatro.lianairiji.util.entity.CoinDetailEntity;
import com.lorvatro.lianairiji.util.entity.CoinDetailViewBinder;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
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

public class CoinAccountListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView tv_base_title;
    private View rl_left_back;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * Gate for the scroll listener. It is cleared when a load-more fires or when no more rows
     * exist, and set again by onSuccess and onFailure once a response arrives.
     */
    protected boolean canLoadMore = false;
    /**
     * True while a refresh or load-more request is outstanding. It blocks doLoadDataAgain and its
     * delayed fetch until a response clears it.
     */
    protected boolean isLoadingData = false;

    //如果是 1 则为 1列  2，2列 ，以此类推
    private static final int SPAN_COUNT = 1;
    /**
     * Backing list handed to the adapter and read by the span lookup. It holds CoinDetailEntity
     * rows plus a trailing LoadingBean or LoadingEndBean footer while paging.
     */
    List<Object> items = new ArrayList<>();

    private TextView tv_tips;
    private View layout_nodate;
    /**
     * 1-based page number sent to getTili. Refresh and onResume reset it to 1, load-more raises
     * it, and a failed later page lowers it again.
     */
    private int page = 1;//分页
    private SharedPreferencesSettings sps;
    private DBHelper dbHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order);
        dbHelper = new DBHelper(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.coin_detail));

        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        layout_nodate = findViewById(R.id.layout_nodate);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(CoinDetailEntity.class, new CoinDetailViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        final GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(CoinAccountListActivity.this, SPAN_COUNT);
        // Every branch returns SPAN_COUNT, so with SPAN_COUNT at 1 each row and each footer fills
        // the whole width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                } else if (item instanceof HistoryEntity) {
                    return SPAN_COUNT;
                }
                return SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(CoinAccountListActivity.this));
        recyclerView.setAdapter(adapter);
        // Clearing canLoadMore before starting allows only one load-more per response; onSuccess
        // or onFailure re-arms it.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });

        // Starts with the list visible and the empty-state layout hidden; the first fetch is left
        // to onResume.
        showNormal();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every return to this screen, so the list is replaced rather than
        // appended to.
        updateData();
    }

    public void updateData() {
        page = 1;
        getData();
    }

    public void onShowLoading() {
        // Posted to the view's message queue so the spinner change runs on the UI thread after any
        // pending layout.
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
        // Set after getData and kept true until onSuccess or onFailure clears it, so a load-more
        // runnable already waiting sees it and skips its fetch.
        isLoadingData = true;
    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // The loading footer is appended at once. onSuccess removes it before adding the new
            // page, and an error status or onFailure removes it too.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // The fetch waits 1000 ms on a Handler bound to the current thread's looper, so the
            // footer shows for at least a second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A pull to refresh in the meantime reset page and is loading page 1 itself.
                    if (isLoadingData) {
                        return;
                    }
                    // Example: after page 2 has loaded, page becomes 3 here; if that request
                    // fails, onFailure sets it back to 2 so the next scroll asks for 3 again.
                    page++;
                    getData();
                    isLoadingData = true;
                }
            }, 1000);
        }
    }

    public void onShowNoMore() {
        // A loading footer is swapped for the end footer only when the list holds more than one
        // item; an empty list switches to the no-data layout instead.
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else if (items.size() == 0) {
            showNoData();
        }
        // Paging stays off until the next response, from a refresh or onResume, sets canLoadMore
        // again.
        canLoadMore = false;
    }

    public void getData() {
        request(SealHttpAction.REQUEST_CODE_tilirecode);
    }

    public void showNormal() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
    }


    public void showNoData() {
        swipeRefreshLayout.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_left_back) {
            finish();
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_tilirecode:
                // Returns the raw response for the current page. onSuccess casts it to String, so
                // this branch must yield a JSON string.
                return action.getTili(page);
        }
        return null;
    }


    @Override
    public void onSuccess(int requestCode, Object result) {
        // The flags are reset before the null check, so a null result still ends the loading state
        // and re-enables load-more.
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_tilirecode:
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject obj = new JSONObject((String) result);
                    String status_code = obj.getString("status_code");
                    // status_code is compared as the string "200"; any other value takes the error
                    // branch below.
                    if (status_code.equals("200")) {
                        // A page-1 response replaces the list, dropping old rows and any footer.
                        if (page == 1) {
                            items.clear();
                        }
                        JSONArray dataJson = obj.getJSONObject("data").getJSONArray("data");

                        // An empty page ends paging. On page 1 the list was just cleared, so
                        // onShowNoMore shows the no-data layout.
                        if (dataJson.length() == 0) {
                            onShowNoMore();
                            return;
                        }

                        // Example: page 2 arrives while items holds 10 rows plus the LoadingBean
                        // (size 11); the footer is removed and the new rows are appended after row
                        // 10.
                        if (items.size() > 1) {
                            if (items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                            }
                        }

                        // getString throws JSONException for a missing key, which jumps to the
                        // catch below and stops the loop.
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject jsonObj = dataJson.getJSONObject(i);
                            String id = jsonObj.getString("id");
                            String user_id = jsonObj.getString("user_id");
                            String number = jsonObj.getString("number");
                            String remark = jsonObj.getString("remark");
                            String type = jsonObj.getString("type");
                            String io_type = jsonObj.getString("io_type");
                            String add_time = jsonObj.getString("add_time");
                            String number_type = jsonObj.getString("number_type");
                            String app_no = jsonObj.getString("app_no");
                            String to = jsonObj.getString("to");

                            CoinDetailEntity coinDetailEntity = new CoinDetailEntity();

                            coinDetailEntity.setRemark(remark);
                            coinDetailEntity.setId(id);
                            coinDetailEntity.setUser_id(user_id);
                            coinDetailEntity.setNumber(number);
                            coinDetailEntity.setType(type);
                            coinDetailEntity.setIo_type(io_type);
                            coinDetailEntity.setAdd_time(add_time);
                            coinDetailEntity.setNumber_type(number_type);
                            coinDetailEntity.setApp_no(app_no);
                            coinDetailEntity.setTo(to);

                            items.add(coinDetailEntity);
                        }
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        if (items.size() == 0) {
                            showNoData();
                        } else {
                            showNormal();
                        }

                    } else {
                        // This page counts as failed: page is rolled back and the loading footer
                        // removed before the server's message is shown.
                        if (page > 1) {
                            page--;
                        }
                        if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(CoinAccountListActivity.this, obj.getString("message"), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        // Re-enabled so a later scroll can retry the failed page, without its loading footer.
        canLoadMore = true;
        isLoadingData = false;
        // Example: a failed page 3 leaves page at 2. Page 1 is never lowered below 1.
        if (page > 1) {
            page--;
        }
        if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
        }
    }


}
