/*
 * Lists the signed-in user's copy-text history from the local database in a pull-to-refresh list,
 * with a confirm-to-delete action and a copy-to-clipboard action on each row. onResume and
 * onRefresh both reset page to 1 and call getData. getData checks the stored phone and token,
 * reads every row for that phone through DBHelper, and switches between the list and the
 * empty-state layout. The span lookup reads the items list directly, so it must be the same list
 * that is handed to the adapter. doLoadDataAgain appends a loading footer, and onShowNoMore turns
 * that footer into an end marker.
 */
package com.lorvatro.lianairiji.activity;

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

public class HistoryListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * Set true after getData adds rows and set false by onShowNoMore.
     */
    protected boolean canLoadMore = false;
    /**
     * Guards doLoadDataAgain, which schedules another load only while this is false; onRefresh and
     * the delayed load both set it true.
     */
    protected boolean isLoadingData = false;
    /**
     * Backing list for the adapter, also read by position in the span lookup, so each change must
     * be followed by setItems or a notify call to keep the two in step.
     */
    List<Object> items = new ArrayList<>();
    /**
     * A value of 1 makes the next getData clear items before refilling; doLoadDataAgain raises it
     * so the next getData appends instead.
     */
    private int page =1;
    /**
     * One column: the span lookup gives each row SPAN_COUNT spans, so with a value of 1 every row
     * is full width.
     */
    private static final int SPAN_COUNT = 1;
    private View layout_nodate;
    private TextView tv_tips;
    private DBHelper dbHelper;
    private SharedPreferencesSettings sps;

    /**
     * Row binder whose click interface carries the delete and copy actions set up in onCreate.
     */
    private HistoryEntityViewBinder localEntityViewBinder;
    private View rl_left_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_order);
        dbHelper=new DBHelper(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.de_title_bg));

        rl_left_back= findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_tips=findViewById(R.id.tv_tips);
        layout_nodate= findViewById(R.id.layout_nodate);
        recyclerView = findViewById(R.id.recycler_view);
        // Item changes do not resize the RecyclerView itself, so it can skip a full relayout when
        // rows change.
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();




        localEntityViewBinder = new HistoryEntityViewBinder();
        localEntityViewBinder.setOnclick(new HistoryEntityViewBinder.ClickInterface() {
            @Override
            public void onDeleteClick(int position, HistoryEntity historyEntity) {
                // Asks first; only the positive button touches the database.
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryListActivity.this);
                builder.setTitle("提示");
                builder.setMessage("删除这条文案记录吗？");
                //确定按钮的响应事件
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the row by its database id, then calls getData to rebuild the
                        // list from the database with page as it stands.
                        dbHelper.deleteWenAnHistory(historyEntity.getId());
                        getData();
                    }
                });
                //取消按钮的响应事件
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    // Nothing to do here; the dialog closes by itself when a button is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });
                //显示对话框
                builder.show();
            }

            @Override
            public void onCopyClick(int position, HistoryEntity historyEntity) {
                ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The row's content goes on the clipboard as plain text under the label "Label",
                // replacing the clip that was there.
                ClipData mClipData = ClipData.newPlainText("Label", historyEntity.getWenanContent());
                //将ClipData内容放到系统剪贴板里。
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(HistoryListActivity.this, "复制成功", Toast.LENGTH_LONG).show();
            }
        });
        // Each item class that can sit in items needs a binder here: history rows, the loading
        // footer and the end-of-list footer.
        adapter.register(HistoryEntity.class, localEntityViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        GridLayoutManager mLayoutManager = new RecyclerViewNoBugGridLayoutManager(this,SPAN_COUNT );
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads from the activity's items, not from the adapter, which is why items must
                // match what the adapter shows.
                Object item = items.get(position);
                if(item instanceof LoadingBean||item instanceof LoadingEndBean||item instanceof HistoryEntity){
                    return SPAN_COUNT;
                }
                // Any other item type also gets a single span.
                return 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        // Starts with the list visible; getData, called from onResume, switches to the empty
        // layout when needed.
        showNormal();

    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads from page 1 each time the screen comes back to the foreground, so the list
        // reflects the database at that moment.
        updateData();

    }


    public void updateData(){
        page=1;
        getData();
    }

    public void onShowLoading() {
        // post queues the change on the view's message queue, so calls take effect in the order
        // made: onRefresh posts true, getData then posts false, and the spinner ends hidden.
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
        // Set after getData returns, since getData runs synchronously; it stops doLoadDataAgain
        // from scheduling another load.
        isLoadingData = true;
    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // The LoadingBean footer shows first; after one second page is raised and getData runs
            // without clearing, so its rows are added after the existing ones.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // A Handler made with no arguments posts to the calling thread's looper, so on the
            // main thread the delayed getData may touch views.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    getData();
                    isLoadingData = true;
                }
            }, 1000);
        }
    }

    public void onShowNoMore() {
        // Swaps a trailing loading footer for an end marker, e.g. [row, row, LoadingBean] becomes
        // [row, row, LoadingEndBean]. With one item, or a last item of another type, the list is
        // left alone; an empty list shows the empty layout.
        if (this.items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            items.add(new LoadingEndBean());
            adapter.notifyDataSetChanged();
        }else if(this.items.size() ==0){
            showNoData();
        }
        canLoadMore = false;
    }

    public void getData(){
        String tokenId = sps.getPreferenceValue("token", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        // Both the phone and the value under "token" must be non-empty. Otherwise the database
        // is not read and the login tip is shown instead.
        if(!TextUtils.isEmpty(userPhone)&&!TextUtils.isEmpty(tokenId)) {
            // Page 1 starts from an empty list; later pages keep what is already there.
            if (page == 1) {
                items.clear();
            }
            // Reads all history for the phone in one call; page does not limit what is read.
            List<HistoryEntity> historyEntities = dbHelper.getHistory(userPhone);
            // No rows: the tip text is set and the list view is hidden behind the empty layout.
            if(historyEntities.size()==0){
                tv_tips.setText("您还没有文案提取记录~");
                showNoData();
            }else{
                showNormal();
                // Rows are appended in the order the returned list holds them.
                for (HistoryEntity p : historyEntities) {
                    items.add(p);
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                canLoadMore = true;
            }
        } else {
            showNoData();
            tv_tips.setText("请先登录~");
        }
        // Reached on each branch, so a spinner started by onRefresh is stopped whether or not rows
        // were found.
        onHideLoading();
    }


    /**
     * Shows the list and hides the empty layout; showNoData does the reverse, so only one is
     * visible at a time.
     */
    public void showNormal(){
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
    }

    public void showNoData(){
        swipeRefreshLayout.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back view is wired to this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.rl_left_back:
               finish();
                break;

        }
    }
}
