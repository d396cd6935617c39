/*
 * Lists HistoryEntity records stored in a local database for the user whose phone is saved in
 * preferences, with a confirmed delete and a copy-to-clipboard action on each row. getData is the
 * single loader: it checks the saved token and phone, reads that phone's records from DBHelper,
 * refills items, and switches between the list and the empty layout. Lifecycle hooks and
 * pull-to-refresh reset page to 1 before calling it. The scroll listener's onLoadMore body is
 * empty, so scrolling never starts paging here.
 */
package com.lorvatro.lianairiji.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.adapter.multitype.MultiTypeAdapter;
import com.lorvatro.lianairiji.adapter.multitype.OnLoadMoreListener;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.entity.HistoryEntityViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.local.DBHelper;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int SPAN_COUNT = 1;

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected boolean canLoadMore = false; //是否可以加载更多
    protected boolean isLoadingData = false; // 是否正在加载
    private View layout_nodate;
    private TextView tv_tips;
    /**
     * Backing list shared by the adapter and the span lookup. getData clears it only when page is
     * 1.
     */
    List<Object> items = new ArrayList<>();
    private SharedPreferencesSettings sps;
    /**
     * Only doLoadDataAgain raises this, and getData clears items only when it is 1.
     */
    private int page = 1;

    private HistoryEntityViewBinder localEntityViewBinder;
    private DBHelper dbHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Created before any loader runs, because getData and the delete action both use it.
        dbHelper = new DBHelper(getActivity());
        sps = new SharedPreferencesSettings(getActivity());
        tv_tips = (TextView) findView(R.id.tv_tips);
        layout_nodate = findView(R.id.layout_nodate);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        localEntityViewBinder = new HistoryEntityViewBinder();
        localEntityViewBinder.setOnclick(new HistoryEntityViewBinder.ClickInterface() {
            @Override
            public void onDeleteClick(int position, HistoryEntity item) {
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
                normalDialog.setTitle("提示");
                normalDialog.setMessage("删除这条文案记录吗？");
                normalDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The record is deleted by id, then getData rebuilds the list from
                                // the database.
                                dbHelper.deleteWenAnHistory(item.getId());
                                getData();
                            }
                        });
                normalDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                normalDialog.show();
            }

            @Override
            public void onCopyClick(int position, HistoryEntity item) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The record's text goes to the clipboard as plain text, under the fixed label
                // "Label".
                ClipData clipData = ClipData.newPlainText("Label", item.getWenanContent());
                cm.setPrimaryClip(clipData);
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_LONG).show();
            }
        });
        adapter.register(HistoryEntity.class, localEntityViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        final GridLayoutManager mLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // addItemDecoration 针对整个页面的间隔处理，spanSizeLookup 针对每个item的单独处理
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // SPAN_COUNT is 1, so every branch returns 1 and each row fills the width.
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                } else if (item instanceof HistoryEntity) {
                    return 1;
                }
                return SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        showNormal();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setStatusBar also calls updateData, so the view loads its records as soon as it is
        // created.
        setStatusBar();
    }

    /**
     * 使用hide和show切换fragment时会走的方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view recolors the status bar and reloads from page 1.
        if (!hidden) {
            setStatusBar();
            updateData();

        }
    }

    /**
     * 直接使用ViewPager，切换fragment时会走的方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check skips the visibility hint delivered before the fragment is running.
        if (isVisibleToUser && isResumed()) {
            setStatusBar();
            updateData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.de_title_bg));
        // Every caller of setStatusBar therefore also reloads the list.
        updateData();
    }

    public void updateData() {
        // Page 1 makes getData clear items first, so the list is replaced, not appended to.
        page = 1;
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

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
        // There is no guard against a refresh already running; each pull reloads directly.
        onShowLoading();
        page = 1;
        getData();
        // Nothing in this class sets this back to false, so after a refresh doLoadDataAgain adds
        // no row.
        isLoadingData = true;
    }


    public void doLoadDataAgain() {
        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // After one second, page is raised and getData runs. Because page is no longer 1,
            // getData keeps the current rows and appends what it reads.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    getData();
                    isLoadingData = true;
                }
            }, 1000L);
        }
    }

    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) { // 去除加载loading
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else {
            // With exactly one row, nothing changes here; only an empty list shows the empty
            // layout.
            if (items.size() == 0) {
                showNoData();
            }

        }
        canLoadMore = false;
    }

    public void getData() {
        // The user counts as logged in only when both token and userPhone are non-empty.
        String tokenid = sps.getPreferenceValue("token", "");
        String phone = sps.getPreferenceValue("userPhone", "");
        // Example: a saved token with an empty userPhone still counts as logged out and shows the
        // login tip.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(tokenid)) {//未登录
            showNoData();
            tv_tips.setText("请先登录~");
        } else {
            if (page == 1) {
                items.clear();
            }
            // The read happens directly in this call, so the spinner is stopped as soon as it
            // returns.
            List<HistoryEntity> list = dbHelper.getHistory(phone);
            if (list.size() == 0) {
                // The tip text is changed even though the empty layout may already be showing a
                // different tip.
                tv_tips.setText("您还没有文案提取记录~");
                showNoData();
            } else {
                showNormal();
                for (HistoryEntity historyEntity : list) {
                    items.add(historyEntity);
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // Set true after any non-empty read, even though no code here acts on it.
                canLoadMore = true;
            }

        }
        // Runs on every path, including logged out and empty, so a pull's spinner always stops.
        onHideLoading();

    }

    public void showNormal() {
        // Showing the list means making the refresh layout visible again.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
    }

    public void showNoData() {
        // Hiding the whole refresh layout also removes pull-to-refresh while the empty layout is
        // showing.
        swipeRefreshLayout.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.VISIBLE);
    }

}
