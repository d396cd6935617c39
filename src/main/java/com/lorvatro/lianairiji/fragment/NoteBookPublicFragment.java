/*
 * Shows a paged, pull-to-refresh list of diary entries fetched from the server, with a popup menu
 * on each entry to set or clear its top flag, edit it or delete it. Each call to request carries a
 * request code: doInBackground maps that code to a call on action, and onSuccess or onFailure
 * handles the reply for the same code. The shared items list feeds both the adapter and the span
 * lookup. It holds NotebookEntity rows plus a trailing LoadingBean while a next page loads, or a
 * LoadingEndBean once the server returns an empty page. The fields page, canLoadMore and
 * isLoadingData keep pull-to-refresh and scroll paging apart, and notebookEntity carries the
 * menu's chosen entry into the background call.
 */
package com.lorvatro.lianairiji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.activity.NoteBookEditActivity;
import com.lorvatro.lianairiji.adapter.multitype.MultiTypeAdapter;
import com.lorvatro.lianairiji.adapter.multitype.OnLoadMoreListener;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.HistoryEntity;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.entity.NotebookEntity;
import com.lorvatro.lianairiji.util.entity.NotebookViewBinder;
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
 * Registers itself as the SwipeRefreshLayout listener in initView, so a pull calls onRefresh.
 */
public class NoteBookPublicFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * With a single span, every size the span lookup returns equals the full row width.
     */
    private static final int SPAN_COUNT = 1;

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set true by every onSuccess and onFailure; cleared by the scroll listener before it pages,
     * and by onShowNoMore once the server has no more entries.
     */
    protected boolean canLoadMore = false; //是否可以加载更多
    /**
     * Set after a refresh or next-page request goes out and cleared by each reply; while it is
     * true, onRefresh and doLoadDataAgain do nothing.
     */
    protected boolean isLoadingData = false; // 是否正在加载
    /**
     * Empty-state view, shown by showNoData and hidden by showNormal.
     */
    View in_empty;
    /**
     * Backing list handed to the adapter and indexed directly by the span lookup, so positions in
     * both refer to the same rows.
     */
    List<Object> items = new ArrayList<>();
    private SharedPreferencesSettings sps;
    /**
     * 1-based page sent to getAllDiary. updateData, onRefresh and a successful menu action reset
     * it to 1; doLoadDataAgain raises it; a refused or failed next page lowers it again.
     */
    private int page = 1;
    /**
     * Entry targeted by the last menu action; doInBackground reads its id, so it must be set
     * before the request is made.
     */
    private NotebookEntity notebookEntity;



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notebook_public;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        sps = new SharedPreferencesSettings(getActivity());
        in_empty = findView(R.id.in_empty);
        // Forwards each entry's "more" click, with that entry, to showNormalPopupMenu.
        final NotebookViewBinder notebookViewBinder = new NotebookViewBinder();
        notebookViewBinder.setOnclick(new NotebookViewBinder.ClickInterface() {
            @Override
            public void onMoreClick(View v,NotebookEntity notebookEntity) {
                showNormalPopupMenu(v,notebookEntity);
            }
        });
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        // Every class placed in items needs a registered binder; these three cover diary entries,
        // the loading row and the end row.
        adapter.register(NotebookEntity.class, notebookViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        final GridLayoutManager mLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // addItemDecoration 针对整个页面的间隔处理，spanSizeLookup 针对每个item的单独处理
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Because SPAN_COUNT is 1, every branch returns 1 and each row fills the width.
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
                // Clearing the flag first means repeated scroll callbacks start only one next-page
                // load; a reply sets it true again.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });

        // Hides the empty view until a reply decides whether the list is empty.
        showNormal();

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setStatusBar also calls updateData, so creating the view starts the first page-1 fetch.
        setStatusBar();
    }

    /**
     * 使用hide和show切换fragment时会走的方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view recolors the status bar and refetches from page 1.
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
        // Each return to the foreground rebuilds the list from page 1.
        updateData();
    }

    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.de_title_bg));
        // Every caller of setStatusBar therefore also triggers a page-1 reload.
        updateData();
    }
    public void updateData() {
        // Resetting page makes the GET_ALL reply clear items before it adds entries, so the list
        // is replaced rather than appended to.
        page = 1;
        request(SealHttpAction.REQUEST_CODE_NOTEBOOK_GET_ALL);
    }
    public void showNoData() {
        in_empty.setVisibility(View.VISIBLE);
    }
    public void showNormal() {
        in_empty.setVisibility(View.GONE);
    }

    public void showNormalPopupMenu(View v,NotebookEntity notebookEntity) {
        String top = notebookEntity.getTop();
        long topLong = 0;
        if (TextUtils.isEmpty(top)) {
            top = "0";
        }
        // An empty top becomes "0". A non-numeric value makes Long.parseLong throw, which is not
        // caught here.
        topLong = Long.parseLong(top);
        // Example: a top of "" or "0" gives 0 and inflates menu_notes_more; "1" gives 1 and
        // inflates menu_notes_more_cancel_top.
        if (topLong == 0) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_notes_more, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> onPopupMenuClick(menuItem.getItemId(), notebookEntity));

            popupMenu.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_notes_more_cancel_top, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> onPopupMenuClick(menuItem.getItemId(), notebookEntity));

            popupMenu.show();
        }
    }
    public boolean onPopupMenuClick(int resid, NotebookEntity entity) {
        // Stored before any request, because doInBackground reads the id of this field rather than
        // of a parameter.
        this.notebookEntity = entity;
        //item被click
        switch (resid) {
            case R.id.canceltop: {
                // This dialog stays up until the reply is handled. A successful top change
                // triggers a reload, and the reload's reply then closes the dialog.
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.text_loading), false);
                request(SealHttpAction.REQUEST_CODE_NOTEBOOK_Cancel_TOP);
                break;
            }
            case R.id.delete: {
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.text_loading), false);
                request(SealHttpAction.REQUEST_CODE_NOTEBOOK_Delete);
                break;
            }
            case R.id.edit: {
                Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
                // The whole entry object goes to the edit screen under the key "obj".
                intent.putExtra("obj", entity);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.top: {
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.text_loading), false);
                request(SealHttpAction.REQUEST_CODE_NOTEBOOK_TOP);
                break;
            }

            default:
                break;
        }
        // Returning true reports the click as handled for every item, including ids this switch
        // ignores.
        return true;
    }
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_GET_ALL: {

                // Fetches whichever page the page field holds at the moment the background work
                // runs.
                return action.getAllDiary(page,1);
            }
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_TOP: {
                return action.topDiary(notebookEntity.getId());
            }
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_Cancel_TOP: {
                return action.cancelTopDiary(notebookEntity.getId());
            }
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_Delete: {
                return action.deleteDiary(notebookEntity.getId());
            }

        }
        // An unknown code yields null, and onSuccess returns early for a null result.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The spinner and both flags are reset before the null check, so even an empty reply
        // unblocks refresh and paging.
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_GET_ALL: {
                // Also closes a progress dialog left open by a top, cancel-top or delete action
                // whose success triggered this reload.
                DialogMaker.dismissProgressDialog();
                try {
                    final String json = (String) result;

                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(json);
                    // status_code is compared as the string "200"; any other value, including a
                    // number-like one, takes the error branch.
                    if (jsonObject.getString("status_code").equals("200")) {
                        // A page-1 reply replaces the list; later pages append to it.
                        if (page == 1) {
                            items.clear();
                        }
                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        JSONArray dataArray = jsonObject_data.getJSONArray("data");
                        // An empty page ends paging. On page 1, items was just cleared, so
                        // onShowNoMore shows the empty view.
                        if (dataArray.length() == 0) {
                            onShowNoMore();
                            return;
                        }
                        // Drops the placeholder row added by doLoadDataAgain before the new
                        // entries are appended; the check runs only when more than one row is
                        // present.
                        if (items.size() > 1) {
                            if (items.get(items.size() - 1) instanceof LoadingBean) { // 去除加载loading
                                items.remove(items.size() - 1);
                            }
                        }
                        for (int i = 0; i < dataArray.length(); i++) {
                            // A missing key makes getString throw. The catch below then ends
                            // handling of this reply, and entries already added stay in items.
                            JSONObject NotebookObj = dataArray.getJSONObject(i);
                            String id = NotebookObj.getString("id");
                            String user_id = NotebookObj.getString("user_id");
                            String to_id = NotebookObj.getString("to_id");
                            String title = NotebookObj.getString("title");
                            String content = NotebookObj.getString("content");
                            String mood = NotebookObj.getString("mood");
                            String weather = NotebookObj.getString("weather");
                            String diaryType = NotebookObj.getString("type");
                            String position = NotebookObj.getString("position");
                            String extra1 = NotebookObj.getString("extra1");
                            String extra2 = NotebookObj.getString("extra2");
                            String extra3 = NotebookObj.getString("extra3");
                            String img = NotebookObj.getString("img");
                            String video = NotebookObj.getString("video");
                            String is_private = NotebookObj.getString("is_private");
                            String add_time = NotebookObj.getString("add_time");
                            String longitude = NotebookObj.getString("longitude");
                            String latitude = NotebookObj.getString("latitude");
                            String top = NotebookObj.getString("top");

                            NotebookEntity notebookEntity = new NotebookEntity();
                            notebookEntity.setId(id);
                            notebookEntity.setUser_id(user_id);
                            notebookEntity.setTo_id(to_id);
                            notebookEntity.setTitle(title);
                            notebookEntity.setContent(content);
                            notebookEntity.setMood(mood);
                            notebookEntity.setWeather(weather);
                            notebookEntity.setType(diaryType);
                            notebookEntity.setPosition(position);
                            notebookEntity.setExtra1(extra1);
                            notebookEntity.setExtra2(extra2);
                            notebookEntity.setExtra3(extra3);
                            notebookEntity.setImg(img);
                            notebookEntity.setVideo(video);
                            notebookEntity.setIs_private(is_private);
                            notebookEntity.setAdd_time(add_time);
                            notebookEntity.setLongitude(longitude);
                            notebookEntity.setLatitude(latitude);
                            notebookEntity.setTop(top);

                            items.add(notebookEntity);
                        }
                        // The adapter is refreshed once, after the whole batch has been added.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        // After a non-empty page items cannot be empty, so this normally shows the
                        // list.
                        if (items.size() == 0) {
                            showNoData();
                        } else {
                            showNormal();
                        }
                    } else {
                        // A refused next page is given back and its loading row dropped, so the
                        // next scroll asks for it again.
                        if (page > 1) {
                            page--;
                        }
                        if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        String message = jsonObject.getString("message");
                        Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_TOP:
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_Cancel_TOP: {
                try {
                    final String json = (String) result;
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status_code").equals("200")) {
                        // After a successful top change the list is refetched from page 1, so the
                        // server's new order is shown.
                        page = 1;
                        request(SealHttpAction.REQUEST_CODE_NOTEBOOK_GET_ALL);
                    } else {
                        // On a refused change, nothing refetches, so the progress dialog must be
                        // closed here.
                        DialogMaker.dismissProgressDialog();
                        String message = jsonObject.getString("message");
                        Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;
            }
            // A successful delete also refetches from page 1; the removed entry disappears only
            // when that reply arrives.
            case SealHttpAction.REQUEST_CODE_NOTEBOOK_Delete: {
                try {
                    final String json = (String) result;
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status_code").equals("200")) {
                        page = 1;
                        request(SealHttpAction.REQUEST_CODE_NOTEBOOK_GET_ALL);
                    } else {
                        DialogMaker.dismissProgressDialog();
                        String message = jsonObject.getString("message");
                        Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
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
        // Also closes the menu action's progress dialog, and clears the flags so refresh and
        // scroll paging work again. A failed next page is given back and its loading row dropped,
        // so the next scroll asks for it again.
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (requestCode == SealHttpAction.REQUEST_CODE_NOTEBOOK_GET_ALL) {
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
     * Example: entries A, B plus a loading row with an empty page 2 gives A, B and an end row.
     * With one row or none, the list is shown as empty instead.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) { // 去除加载loading
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            showNoData();
        }
        // Runs last, overriding the true set at the start of onSuccess, so scrolling stops asking
        // for pages until the next reply.
        canLoadMore = false;
    }
    public void onShowLoading() {
        // Posted to the view's queue, so the spinner change runs on the view's thread after the
        // current pass.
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
        // Ignores a pull while another refresh or a next page is already loading.
        if (isLoadingData) {
            return;
        }
        onShowLoading();
        page = 1;
        request(SealHttpAction.REQUEST_CODE_NOTEBOOK_GET_ALL);
        // Set after request, this flag blocks a second pull and any pending next-page load until a
        // reply clears it.
        isLoadingData = true;
    }
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // The loading row appears right away; the request follows after a 100 ms delay.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // Example: with page 1 shown, a scroll adds a LoadingBean, and 100 ms later page
            // becomes 2 and is requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A pull to refresh in the meantime reset page and is loading page 1 itself.
                    if (isLoadingData) {
                        return;
                    }
                    page++;
                    request(SealHttpAction.REQUEST_CODE_NOTEBOOK_GET_ALL);
                    isLoadingData = true;
                }
            }, 100L);
        }
    }

}
