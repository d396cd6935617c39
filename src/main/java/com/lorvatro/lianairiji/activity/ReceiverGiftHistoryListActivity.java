/*
 * Shows the user's received gifts as a paged two-column grid, all held in one shared items list
 * that the MultiTypeAdapter renders. Page 1 is fetched on every resume and on pull to refresh.
 * Reaching the end of the list adds a loading footer and, after a one-second delay, fetches the
 * next page. Replies arrive in onSuccess or onFailure: these parse the JSON into GiftEntity rows,
 * swap the footer for an end marker when a page comes back empty, and roll page back on errors.
 * The fields page, canLoadMore and isLoadingData keep scroll loads and refreshes from overlapping.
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
import com.lorvatro.lianairiji.util.entity.GiftViewBinder;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.gift.GiftEntity;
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

/**
 * Serves as its own swipe-refresh listener and back-button click listener; doInBackground,
 * onSuccess and onFailure override BaseActivity's request callbacks.
 */
public class ReceiverGiftHistoryListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    /**
     * Every reply, success or failure, sets this true. A scroll load or an empty page clears it,
     * so the scroll listener starts at most one load per reply.
     */
    protected boolean canLoadMore = false;
    /**
     * True from the moment a refresh or scroll load issues its request until the reply arrives;
     * doLoadDataAgain and its delayed runnable return early while it is set.
     */
    protected boolean isLoadingData = false;
    /**
     * Holds GiftEntity rows plus at most one trailing LoadingBean or LoadingEndBean. The same list
     * is handed to the adapter, so changes appear after notifyDataSetChanged.
     */
    List<Object> items = new ArrayList<>();
    /**
     * One-based page sent to the server. Refresh and resume reset it to 1, scroll loads raise it,
     * and a failed later page lowers it again.
     */
    private int page = 1;
    private final static int SPAN_COUNT = 2;
    private DBHelper dbHelper;
    private SharedPreferencesSettings sps;
    private TextView tv_base_title;
    private View rl_left_back;
    private View layout_nodate;
    private TextView tv_tips;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected MultiTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order);
        dbHelper = new DBHelper(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.gift_history));
        rl_left_back = (View) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        tv_tips = (TextView) findViewById(R.id.tv_tips);
        layout_nodate =(View)findViewById(R.id.layout_nodate);
        recyclerView = (RecyclerView) super.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) super.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();

        adapter.register(GiftEntity.class, new GiftViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        // Footers (and HistoryEntity) take the full width of both columns; a GiftEntity fills one
        // cell. With three gifts and a loading footer the rows are [gift, gift], [gift], [footer],
        // because the footer's span of 2 does not fit beside the third gift.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object o = items.get(position);
                if (o instanceof LoadingBean || o instanceof LoadingEndBean||o instanceof HistoryEntity) {
                    return SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // canLoadMore is cleared before loading, so further scroll events do nothing until
                // a reply sets it again.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
        showNormal();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1; the list is cleared once that reply
        // succeeds.
        updateData();
    }

    public void updateData() {
        page = 1;
        getData();
    }

    public void onShowLoading() {
        // Posted to the view's queue rather than set directly, so the spinner changes on a later
        // pass of the main loop.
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
        isLoadingData = true;
    }

    public void doLoadDataAgain() {
        if (isLoadingData) {
            return;
        }
        // The footer is added at once so progress shows during the one-second wait before the
        // request starts.
        items.add(new LoadingBean());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number advances only when the delayed request actually runs. A pull to
                // refresh in the meantime reset page and is loading page 1 itself.
                if (isLoadingData) {
                    return;
                }
                page = page + 1;
                getData();
                isLoadingData = true;
            }
        }, 1000);

    }

    public void onShowNoMore() {
        // Only a trailing loading footer is swapped for the end marker, and only when another row
        // sits before it. An empty list means the page-1 reply was empty, so the no-data layout is
        // shown. A list of exactly one item is left unchanged.
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else if(items.size() == 0){
            showNoData();
        }

        // Overrides the true that onSuccess set just before, so no further pages load until a
        // refresh.
        canLoadMore = false;
    }


    public void getData() {
        request(SealHttpAction.REQUEST_CODE_getgiftLists);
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
        switch (v.getId()) {
            case R.id.rl_left_back:
                finish();
                break;
        }
    }
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_getgiftLists:
                // Reads the page field when the background call runs, so it fetches whatever page
                // was set before request().
                return action.receiverGiftList(page,2);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        onHideLoading();
        // Both flags are reset before the status is checked, so a non-200 reply or a parse error
        // still re-enables scroll loading.
        canLoadMore = true;
        isLoadingData = false;
        if (result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_getgiftLists:
                    DialogMaker.dismissProgressDialog();
                    try {
                        String response =(String)result;
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.getString("status_code").equals("200")) {
                            // A page-1 reply replaces the list; later pages append to it.
                            if(page ==1){
                                items.clear();
                            }
                            JSONObject data_jsonObject = jsonObject.getJSONObject("data");
                            JSONArray data_array = data_jsonObject.getJSONArray("data");
                            if(data_array.length() ==0){
                                onShowNoMore();
                            } else {
                                // The loading footer is removed before the new rows are appended,
                                // so it does not end up between gift rows.
                                if (items.size() > 1) {
                                    if (items.get(items.size() - 1) instanceof LoadingBean) {
                                        items.remove(items.size() - 1);
                                    }
                                }
                                // getString throws JSONException when a key is absent. The catch
                                // below then skips the adapter update for this page, but rows
                                // added before the bad entry stay in items.
                                for(int i=0;i<data_array.length();i++){
                                    JSONObject tempObject = data_array.getJSONObject(i);
                                    String id = tempObject.getString("id");
                                    String user_id = tempObject.getString("user_id");
                                    String gift_id = tempObject.getString("gift_id");
                                    String add_time = tempObject.getString("add_time");
                                    String update_time = tempObject.getString("update_time");
                                    String type = tempObject.getString("type");
                                    String from_type = tempObject.getString("from_type");
                                    String from = tempObject.getString("from");
                                    String img = tempObject.getString("img");
                                    String name = tempObject.getString("name");
                                    String gif = tempObject.getString("gif");
                                    GiftEntity giftEntity = new GiftEntity();
                                    // The entity's id comes from gift_id, not from the record's
                                    // own id; only gift_id, name, img, gif and add_time are kept.
                                    giftEntity.setId(gift_id);
                                    giftEntity.setName(name);
                                    giftEntity.setImg(img);
                                    giftEntity.setGif(gif);
                                    giftEntity.setAdd_time(add_time);
                                    items.add(giftEntity);
                                }
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                if(items.size() == 0){
                                    showNoData();
                                } else {
                                    showNormal();
                                }
                            }
                        } else {
                            // Rolling back makes the next scroll load ask for the same page again.
                            // For example, a failed page 3 leaves page at 2, and the next load
                            // raises it back to 3.
                            if (page > 1) {
                                page--;
                            }
                            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                                adapter.notifyDataSetChanged();
                            }
                            String display_info = jsonObject.getString("message");
                            Toast.makeText(this, display_info, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;

            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Does what the non-200 branch of onSuccess does (flags reset, page rolled back, footer
        // removed) but shows no message.
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (page > 1) {
            page--;
        }
        if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
        }
    }

}
