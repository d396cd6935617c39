/*
 * Shows the signed-in user's private diary entries as a paged list with pull-to-refresh, and lets
 * each entry be pinned, unpinned, deleted or opened for editing. Each operation is started by
 * request(code). doInBackground maps the code to an action call, and the response comes back to
 * onSuccess or onFailure. GET_ALL_DIARY fetches the page held in page, while the three entry
 * actions work on the entity stored in notebookEntity and reload from page 1 when the server
 * answers "200". While a next page loads, a LoadingBean footer sits at the end of items, and
 * canLoadMore and isLoadingData keep scroll loads and refresh loads from starting on top of each
 * other.
 */
package com.lorvatro.lianairiji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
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
import com.lorvatro.lianairiji.util.entity.NotebookPrivateViewBinder;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the refresh listener, so a pull on the SwipeRefreshLayout calls onRefresh.
 */
public class NoteBookPrivateFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    protected int getLayoutId() {
        // The layout is reused, and initView expects it to contain the in_empty, recyclerView and
        // refresher views.
        return R.layout.fragment_notebook_public;
    }

    /**
     * Empty-state view, switched on by showNoData and off by showNormal.
     */
    View in_empty;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    /**
     * With a single column the grid lays items out as a plain vertical list.
     */
    private static final int SPAN_COUNT = 1;
    protected MultiTypeAdapter adapter;
    /**
     * Gates the scroll listener. It is set true after every response and set false when a scroll
     * load starts or an empty page arrives.
     */
    protected boolean canLoadMore = false;
    /**
     * True while a GET_ALL_DIARY started by a refresh or a scroll load is waiting for its answer.
     */
    protected boolean isLoadingData = false;
    /**
     * Holds NotebookEntity rows, optionally followed by a LoadingBean or LoadingEndBean footer;
     * the span lookup reads it by adapter position.
     */
    List<Object> items = new ArrayList<>();
    private SharedPreferencesSettings sps;

    @Override
    protected void initView() {
        sps = new SharedPreferencesSettings(getActivity());

        in_empty = findView(R.id.in_empty);
        NotebookPrivateViewBinder viewBinder = new NotebookPrivateViewBinder();
        // Each row's "more" button opens the pin or edit menu for that row's entry.
        viewBinder.setOnclick(new NotebookPrivateViewBinder.ClickInterface() {
            @Override
            public void onMoreClick(View v, NotebookEntity entity) {
                showNormalPopupMenu(v, entity);
            }
        });
        recyclerView =
                findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout =
                findView(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(NotebookEntity.class, viewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Every branch returns 1, matching SPAN_COUNT, so each item fills a whole row.
                Object b = items.get(position);
                if (b instanceof LoadingBean || b instanceof LoadingEndBean) {
                    return 1;
                } else if (b instanceof HistoryEntity) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(
                new MyPaddingDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // canLoadMore is cleared before loading, so further scroll callbacks during the
                // same load start nothing until a response sets it again.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
        // The empty view stays hidden until a response decides whether there is anything to show.
        showNormal();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setStatusBar also calls updateData, so creating the view starts a page-1 load.
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is shown again repaints the status bar and reloads from page 1.
        if (!hidden) {
            setStatusBar();
            updateData();
        }
    }

    /**
     * Nothing is loaded here; the list is fetched through updateData from onResume, onViewCreated
     * and the visibility callbacks.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed; in that case onResume does the
        // loading instead.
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

    /**
     * Paints the status bar with the title colour, then reloads the list from page 1.
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.de_title_bg));
        updateData();
    }

    /**
     * Restarts at page 1 without checking or setting isLoadingData, so it can run while a scroll
     * load is still pending.
     */
    public void updateData() {
        page = 1;
        request(GET_ALL_DIARY);
    }

    /**
     * Page number passed to getAllDiary. It is raised by scroll loads, handed back when a next
     * page is refused or fails, and reset to 1 by refresh, reload and successful entry actions.
     */
    private int page = 1;

    public void showNoData() {
        in_empty.setVisibility(View.VISIBLE);
    }

    public void showNormal() {
        in_empty.setVisibility(View.GONE);
    }

    public void showNormalPopupMenu(View v, NotebookEntity entity) {
        String top = entity.getTop();
        // An empty top counts as "0". A value of 0 gets the menu with the pin option, and any
        // other number gets the menu with the cancel-pin option. A non-numeric value makes
        // Long.parseLong throw.
        if (Long.parseLong(TextUtils.isEmpty(top) ? "0" : top) == 0) {
            PopupMenu menu = new PopupMenu(getActivity(), v);
            menu.getMenuInflater().inflate(R.menu.menu_notes_more, menu.getMenu());
            menu.setOnMenuItemClickListener((MenuItem item) -> onPopupMenuClick(item.getItemId(), entity));
            menu.show();
        } else {
            PopupMenu menu = new PopupMenu(getActivity(), v);
            menu.getMenuInflater().inflate(R.menu.menu_notes_more_cancel_top, menu.getMenu());
            menu.setOnMenuItemClickListener((MenuItem item) -> onPopupMenuClick(item.getItemId(), entity));
            menu.show();
        }
    }

    /**
     * Entry chosen in the last menu click. doInBackground reads it for the pin, unpin and delete
     * requests, and a later click replaces it.
     */
    private NotebookEntity notebookEntity;

    public boolean onPopupMenuClick(int resId, NotebookEntity notebookEntity) {
        // Stored before any request, because the background work reads this field rather than the
        // argument.
        this.notebookEntity = notebookEntity;
        switch (resId) {
            case R.id.top:
                // The dialog stays up until the reload after a successful action, or the action's
                // error path, dismisses it.
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.text_loading), false);
                request(TOP_DIARY);
                break;

            case R.id.canceltop:
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.text_loading), false);
                request(CANCEL_TOP_DIARY);
                break;

            case R.id.delete:
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.text_loading), false);
                request(SHAN_CHU_RI_JI);
                break;
            case R.id.edit:
                // Editing sends no request here; the list is reloaded by onResume when this
                // fragment comes back into view.
                Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
                intent.putExtra("obj", notebookEntity);
                getActivity().startActivity(intent);
                break;
        }
        // Returns true for every item id, so every menu click counts as handled.
        return true;
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GET_ALL_DIARY:
                return action.getAllDiary(page, 2);

            case TOP_DIARY:
                return action.topDiary(notebookEntity.getId());

            case CANCEL_TOP_DIARY:
                return action.cancelTopDiary(notebookEntity.getId());

            case SHAN_CHU_RI_JI:
                return action.deleteDiary(notebookEntity.getId());

            default:
                break;
        }
        return null;
    }


    // Request codes
    private static final int GET_ALL_DIARY = 35;

    private static final int TOP_DIARY = 36;

    private static final int CANCEL_TOP_DIARY = 37;

    private static final int SHAN_CHU_RI_JI = 38;


    @Override
    public void onSuccess(int requestCode, Object data) {
        // Every response, including those of entry actions, hides the spinner, re-arms scroll
        // loading and clears the loading flag before it is parsed.
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (data != null) {
            switch (requestCode) {
                case GET_ALL_DIARY:
                    // Also removes the dialog left up by a pin, unpin or delete, whose success
                    // ends in this reload.
                    DialogMaker.dismissProgressDialog();
                    try {
                        String stringData = (String) data;
                        JSONObject object = new JSONObject(stringData);
                        final String status_code = object.getString("status_code");
                        if (status_code.equals("200")) {
                            // Page 1 replaces the list, and later pages append to it.
                            if (page == 1) {
                                items.clear();
                            }
                            JSONObject dataObject = object.getJSONObject("data");
                            JSONArray dataArray = dataObject.getJSONArray("data");
                            // For an empty page, onShowNoMore takes over and the adapter is not
                            // updated here. Example: a refresh that returns no rows clears items
                            // to size 0, and onShowNoMore's else branch then hands over the empty
                            // list and shows the empty view.
                            if (dataArray.length() == 0) {
                                onShowNoMore();
                                return;
                            }
                            // The loading footer is removed before new rows are appended, but only
                            // when at least one other item comes before it.
                            if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                            }
                            // Each field is read with getString, which throws when a key is
                            // missing. The rest of the page then goes to the catch without the
                            // adapter being updated.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject o = dataArray.getJSONObject(i);

                                String id = o.getString("id");
                                String user_id = o.getString("user_id");
                                String to_id = o.getString("to_id");
                                String title = o.getString("title");
                                String content = o.getString("content");
                                String mood = o.getString("mood");
                                String weather = o.getString("weather");
                                String type = o.getString("type");
                                String position = o.getString("position");
                                String extra1 = o.getString("extra1");
                                String extra2 = o.getString("extra2");
                                String extra3 = o.getString("extra3");
                                String img = o.getString("img");
                                String video = o.getString("video");
                                String is_private = o.getString("is_private");
                                String add_time = o.getString("add_time");
                                String longitude = o.getString("longitude");
                                String latitude = o.getString("latitude");
                                String top = o.getString("top");

                                NotebookEntity entity = new NotebookEntity();
                                entity.setId(id);
                                entity.setUser_id(user_id);
                                entity.setTo_id(to_id);
                                entity.setTitle(title);
                                entity.setContent(content);
                                entity.setMood(mood);
                                entity.setWeather(weather);
                                entity.setType(type);
                                entity.setPosition(position);
                                entity.setExtra1(extra1);
                                entity.setExtra2(extra2);
                                entity.setExtra3(extra3);
                                entity.setImg(img);
                                entity.setVideo(video);
                                entity.setIs_private(is_private);
                                entity.setAdd_time(add_time);
                                entity.setLongitude(longitude);
                                entity.setLatitude(latitude);
                                entity.setTop(top);

                                items.add(entity);
                            }

                            // Hands the list to the adapter and shows the empty view only when no
                            // items remain.
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            if (items.size() == 0) {
                                showNoData();
                            } else {
                                showNormal();
                            }
                        } else {
                            // A refused next page is given back and its loading footer dropped,
                            // so the next scroll asks for it again.
                            if (page > 1) {
                                page--;
                            }
                            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                                adapter.notifyDataSetChanged();
                            }
                            String message = object.getString("message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged, with no toast and no change to page.
                        e.printStackTrace();
                    }
                    break;

                case TOP_DIARY:
                case CANCEL_TOP_DIARY:
                case SHAN_CHU_RI_JI:
                    try {
                        String stringData = (String) data;
                        JSONObject object = new JSONObject(stringData);
                        final String status_code = object.getString("status_code");
                        // On success the list is reloaded from page 1, and that reload's
                        // GET_ALL_DIARY branch dismisses the progress dialog.
                        if (status_code.equals("200")) {
                            page = 1;
                            request(GET_ALL_DIARY);
                        } else {
                            // On refusal the dialog is dismissed here and the server's message is
                            // shown.
                            DialogMaker.dismissProgressDialog();
                            String message = object.getString("message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
        // Any failure clears the progress dialog, the spinner and the loading flag so the user can
        // retry. A failed next page is given back and its loading footer dropped, so the next
        // scroll asks for it again.
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (requestCode == GET_ALL_DIARY) {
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
     * Marks the end of the list. If the last of several items is the loading footer, it is swapped
     * for a LoadingEndBean; with one item or none, the list is handed to the adapter and the empty
     * view is shown.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            showNoData();
        }
        // Scroll loads stay off until a later response sets canLoadMore again, for example after a
        // refresh.
        canLoadMore = false;
    }

    public void onShowLoading() {
        // The change is posted to the view's message queue instead of being applied at once.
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
        // A pull while a load is in flight is ignored, and the spinner clears when that load's
        // response arrives.
        if (!isLoadingData) {
            onShowLoading();
            page = 1;
            request(GET_ALL_DIARY);
            isLoadingData = true;
        }
    }

    /**
     * Shows the loading footer at once, then after 100 ms raises page and requests it. Example:
     * with page 2 loaded, a scroll adds the footer and asks for page 3. Rows in the answer replace
     * the footer, while a refusal or failure sets page back to 2.
     */
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // The no-argument Handler posts to the looper of the calling thread, so the delayed
            // request starts on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A refresh in the 100 ms window is still allowed through; it reset page and
                    // is loading page 1 itself.
                    if (isLoadingData) {
                        return;
                    }
                    page++;
                    request(GET_ALL_DIARY);
                    isLoadingData = true;
                }
            }, 100);
        }
    }
}
