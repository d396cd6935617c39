/*
 * Shows the user's "little things" in a two-column grid loaded from the server, filtered by a
 * status chosen from a popup menu, with pull to refresh and a dialog for adding a new entry. Each
 * request goes through request with a request code: doInBackground picks the network call from
 * that code and the current status, and onSuccess or onFailure then update the shared items list,
 * the page counter and the loading flags. A successful GET_ALL on page 1 replaces the list and
 * later pages append to it. onResume, refresh, a filter change and a successful add all restart at
 * page 1. onCreate also builds a bottom sheet whose address row opens a city picker.
 */
package com.lorvatro.lianairiji.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.adapter.multitype.MultiTypeAdapter;
import com.lorvatro.lianairiji.adapter.multitype.OnLoadMoreListener;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.LittleThingEntity;
import com.lorvatro.lianairiji.util.entity.LittleThingViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndBean;
import com.lorvatro.lianairiji.util.entity.LoadingEndViewBinder;
import com.lorvatro.lianairiji.util.entity.LoadingViewBinder;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.lorvatro.lianairiji.widgets.Input100ThingDialog;
import com.lorvatro.lianairiji.widgets.MyPaddingDecoration;
import com.lorvatro.lianairiji.widgets.RecyclerViewNoBugGridLayoutManager;
import com.lorvatro.lianairiji.widgets.RotateUtils;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back button, the new button, the filter header
 * and the sheet's address row, all told apart in onClick. It is also the refresh listener for the
 * swipe layout.
 */
public class LittleThing100Activity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private SharedPreferencesSettings sps;
    private ImageView iv_back;
    private TextView tv_tab_name;
    private String userPhone;
    private ImageView iv_sj;
    /**
     * isUp is true while the filter popup is meant to be open, and it sets which way the header
     * arrow points.
     */
    private String currentFilterOption = "";
    private boolean isUp = false;
    private LinearLayout ll_mul_options;

    /**
     * status is the filter code sent with GET_ALL: "0" for all, "2" for not started and "1" for
     * succeeded, as set in onPopupMenuClick. statusName is the label shown in the header.
     */
    String status, statusName;
    PopupMenu popup;
    View in_empty;
    private ImageView iv_new;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected boolean canLoadMore = false;
    protected boolean isLoadingData = false;
    protected MultiTypeAdapter adapter;
    /**
     * The same list is handed to the adapter and read by the span lookup, so grid positions and
     * list indexes always match. Entity rows may be followed by one trailing LoadingBean or
     * LoadingEndBean footer.
     */
    List<Object> items = new ArrayList<>();
    private String littleThingName;
    /**
     * SPAN_COUNT sets the number of grid columns and is also the span a footer row takes, so
     * footers fill a whole row.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * page is the 1-based page of the last GET_ALL request. It is raised in doLoadDataAgain and
     * lowered again when that request fails.
     */
    private int page = 1;
    //城市选择
    private LinearLayout ll_address;
    private TextView tv_address;
    private CityPickerView mCityPickerView = new CityPickerView();


    /**
     * These defaults preselect the city wheel. Province and city are also joined, with no
     * separator, as the first text of the sheet's address label.
     */
    private String defaultProvinceName = "江苏";
    private String defaultCityName = "常州";
    private String defaultDistrict = "新北区";
    /**
     * This wheel type is passed to the picker config in showCityWheel.
     */
    public CityConfig.WheelType mWheelType = CityConfig.WheelType.PRO_CITY;

    public static void start(Context context) {
        Intent intent = new Intent(context, LittleThing100Activity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of this screen to the
        // front, clearing the activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior mDialogBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_little_thing100_main);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        // The picker is bound to this activity before any showCityWheel call, since showCityWheel
        // only sets a config and shows it.
        mCityPickerView.init(this);

        //返回
        iv_back = findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        //tab名称
        tv_tab_name = findViewById(R.id.tv_tab_name);
        //右侧标记
        iv_sj = findViewById(R.id.iv_sj);
        iv_sj.setImageResource(R.drawable.icon_slat_down);
        // The true flag skips the rotation on first setup, because the arrow is already drawn
        // pointing down and isUp starts false.
        setArrowDirection(true);
        ll_mul_options = findViewById(R.id.ll_mul_options);
        ll_mul_options.setOnClickListener(this);

        // The screen opens on the all filter, so the first load from onResume asks for status "0".
        status = "0";
        statusName = getResources().getString(R.string.status_all);
        tv_tab_name.setText(statusName);

        in_empty = findViewById(R.id.in_empty);
        iv_new = findViewById(R.id.iv_new);
        iv_new.setOnClickListener(this);
        LittleThingViewBinder littleThingViewBinder = new LittleThingViewBinder();
        littleThingViewBinder.setOnclick(new LittleThingViewBinder.ClickInterface() {
            @Override
            public void onView(View view, LittleThingEntity entity) {
                // A finished entry opens the view and edit screen. Any other entry opens the
                // check-in screen. Both get the entity under the extra "obj".
                if (entity.getIs_finish() == 1) {//完成
                    Intent intent = new Intent(LittleThing100Activity.this, LittleThing100ViewAndEditDaKaActivity.class);
                    intent.putExtra("obj", entity);
                    startActivity(intent);
                } else {//打卡
                    Intent intent = new Intent(LittleThing100Activity.this, LittleThing100DaKaActivity.class);
                    intent.putExtra("obj", entity);
                    startActivity(intent);

                }


            }

            @Override
            public void onEdit(View view, LittleThingEntity entity) {

            }

            @Override
            public void onDelete(View view, LittleThingEntity entity) {

            }


        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findViewById(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Each registered class maps a list element type to its binder: entities draw as cards and
        // the two footer beans draw as loading and end rows.
        adapter = new MultiTypeAdapter();
        adapter.register(LittleThingEntity.class, littleThingViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer rows take both columns and entries take one. For example, with 5 entries
                // and a LoadingBean the grid has three rows of entries and then one full-width
                // spinner row.
                Object object = items.get(position);
                return object instanceof LoadingBean || object instanceof LoadingEndBean ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        // The empty view starts hidden and only appears once a load ends with no entries.
        showNormal();
        initSheetDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded each time the screen comes back, so entries added or checked in on the
        // other screens show up. This request does not set isLoadingData.
        updateData();
    }

    //更新数据
    public void updateData() {
        page = 1;
        request(SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL);
    }

    /**
     * showNoData and showNormal only toggle the empty placeholder. The grid itself stays visible.
     */
    public void showNoData() {
        in_empty.setVisibility(View.VISIBLE);
    }

    public void showNormal() {
        in_empty.setVisibility(View.GONE);
    }

    /**
     * Called when a page comes back with an empty array. If entries are shown with a loading
     * footer last, that footer becomes the end footer. With one or no items, the empty view is
     * shown instead. For example, a page 1 response with no data clears items to size 0 and shows
     * the empty view.
     */
    public void onShowNoMore() {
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
        // Paging stops here, and it starts again when the next response sets canLoadMore to true.
        canLoadMore = false;
    }

    public void onShowLoading() {
        // setRefreshing is posted to the view's queue so it runs after any pending layout pass of
        // the swipe layout, rather than inside the current call.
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
        // The guard drops a pull while another GET_ALL is in flight. That keeps the page counter
        // from being reset under a load that is still running.
        if (!isLoadingData) {
            onShowLoading();
            page = 1;
            request(SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL);
            isLoadingData = true;
        }
    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // The spinner footer appears at once. The fetch itself waits 100 ms and is skipped if
            // another load has started, and onSuccess removes the footer when the page arrives.
            items.add(new LoadingBean());
            adapter.setItems(items);  //刷新适配器
            adapter.notifyDataSetChanged();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Page is advanced only when the request actually fires, so a blocked call
                    // leaves it unchanged. A pull to refresh in the meantime reset page and is
                    // loading page 1 itself.
                    if (isLoadingData) {
                        return;
                    }
                    page++;
                    request(SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL);
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    /**
     * Only the arrow's direction follows isUp: when open it rotates up (false), and when closed it
     * rotates back down (true), except on the first setup.
     */
    private void setArrowDirection(boolean isInit) {

        if (isUp) {
            RotateUtils.rotateArrow(iv_sj, false);
        } else {

            if (!isInit) {
                RotateUtils.rotateArrow(iv_sj, true);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:

                finish();
                break;
            case R.id.iv_new:
                //新建
                showNormalDialog();
                break;
            case R.id.ll_address:

                showCityWheel();
                break;

            case R.id.ll_mul_options:

                // Each tap toggles: the first opens the popup, the second dismisses the same
                // instance. A selection in onPopupMenuClick, or a dismissal by a tap outside,
                // flips isUp back so the next tap opens again.
                isUp = !isUp;
                setArrowDirection(false);
                if (isUp) {
                    // A new popup is built for each opening. The field keeps the latest one so the
                    // next tap on the header can dismiss it.
                    popup = new PopupMenu(this, ll_mul_options);
                    MenuInflater mi = popup.getMenuInflater();
                    mi.inflate(R.menu.menu_little_thing_more, popup.getMenu());
                    popup.setOnMenuItemClickListener(item -> onPopupMenuClick(item.getItemId()));
                    // A chosen item has already set isUp to false in onPopupMenuClick, so this
                    // listener only acts for a dismissal by tapping outside. That stops the arrow
                    // from being rotated twice.
                    popup.setOnDismissListener(menu -> {
                        if (isUp) {
                            isUp = false;
                            setArrowDirection(false);
                        }
                    });
                    popup.show();
                } else {
                    // The null check covers a second tap arriving before any popup was ever
                    // created.
                    if (popup != null) {
                        popup.dismiss();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Each item sets the status code and header label, closes the arrow and reloads from page 1
     * under a blocking progress dialog. Returning true marks the click as handled.
     */
    public boolean onPopupMenuClick(int itemId) {

        switch (itemId) {
            //全部
            case R.id.status_all:
                status = "0";
                statusName = getResources().getString(R.string.status_all);
                tv_tab_name.setText(statusName);
                // isUp is true while the popup is open, so this flip sets it to false before the
                // popup's own dismissal fires its listener.
                isUp = !isUp;
                setArrowDirection(false);
                page = 1;
                DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                request(SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL);
                break;

            //未开始
            case R.id.status_undo:
                status = "2";
                statusName = getResources().getString(R.string.status_undo);
                tv_tab_name.setText(statusName);
                isUp = !isUp;
                setArrowDirection(false);
                page = 1;
                DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                request(SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL);

                break;
            //已成功
            case R.id.status_success:
                status = "1";
                statusName = getResources().getString(R.string.status_success);
                tv_tab_name.setText(statusName);
                isUp = !isUp;
                setArrowDirection(false);
                page = 1;
                DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                request(SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL);

                break;


        }

        return true;
    }

    /**
     * Picks the blocking call for the request code from the current fields. It returns null for an
     * unknown code, and onSuccess then skips that result because of its null check.
     */
    @Override
    public Object doInBackground(int requestCode, String id)
            throws HttpException {
        Object result = null;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_REMOVE_ACCOUNT:
                result = action.removeAccount(userPhone);
                break;
            case SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL:
                // status is read when the call runs, so the filter chosen last decides which
                // entries come back.
                result = action.getAllLittleThing(status);
                break;
            case SealHttpAction.REQUEST_CODE_Little_Thing_Add:
                result = action.addAllLittleThing(littleThingName);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

        // The progress dialog and refresh spinner are cleared and the flags reset before parsing,
        // so a malformed body still ends the loading state. An empty page then turns canLoadMore
        // off again through onShowNoMore.
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (result != null) {
            switch (requestCode) {

                case SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL:

                    DialogMaker.dismissProgressDialog();
                    try {

                        // The body is taken as a JSON string with status_code, data and message
                        // fields. Any parse error is caught below and only logged.
                        String content = (String) result;
                        JSONObject dataJson = new JSONObject(content);
                        String code = dataJson.getString("status_code");
                        if (code.equals("200")) {
                            LittleThingEntity myLittleThingEntity;

                            // Only page 1 starts from an empty list. Later pages keep what is
                            // shown and append to it.
                            if (page == 1) {
                                items.clear();
                            }

                            JSONArray jsonArray = dataJson.getJSONArray("data");

                            // An empty page means the end of the list, or an empty filter when on
                            // page 1.
                            if (jsonArray.length() == 0) {
                                onShowNoMore();
                            } else {

                                //加载更多
                                if (items.size() > 1) {
                                    // The spinner footer added by doLoadDataAgain is dropped
                                    // before appending, so the new entries follow the old ones
                                    // directly. The size > 1 check leaves a single lone element in
                                    // place.
                                    if (items.get(items.size() - 1) instanceof LoadingBean) {
                                        items.remove(items.size() - 1);
                                    }
                                }


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject thingJson = jsonArray.getJSONObject(i);


                                    String id = thingJson.getString("id");
                                    String user_id = thingJson.getString("user_id");
                                    // Each of these fields is required: a missing key throws
                                    // inside the loop, and the catch below only logs it.
                                    int is_finish = thingJson.getInt("is_finish");
                                    String img = thingJson.getString("img");
                                    String add_time = thingJson.getString("add_time");
                                    String title = thingJson.getString("title");


                                    myLittleThingEntity = new LittleThingEntity();
                                    myLittleThingEntity.setId(id);
                                    myLittleThingEntity.setUser_id(user_id);
                                    myLittleThingEntity.setIs_finish(is_finish);
                                    myLittleThingEntity.setImg(img);
                                    myLittleThingEntity.setAdd_time(add_time);
                                    myLittleThingEntity.setTitle(title);
                                    items.add(myLittleThingEntity);

                                }

                                adapter.setItems(items);  //刷新适配器
                                adapter.notifyDataSetChanged();

                                // After a non-empty page items cannot be empty here, so this
                                // normally picks showNormal and hides a placeholder left from an
                                // earlier empty filter.
                                if (items.size() == 0) {
                                    showNoData();
                                } else {
                                    showNormal();
                                }
                            }


                        } else {
                            // A server-side error gives back the page that doLoadDataAgain
                            // advanced, and it drops its footer in the same way as onFailure.
                            if (page > 1) {
                                page--;
                            }
                            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                                adapter.notifyDataSetChanged();
                            }
                            Toast.makeText(this, dataJson.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SealHttpAction.REQUEST_CODE_Little_Thing_Add:
                    try {

                        String content = (String) result;
                        JSONObject dataJson = new JSONObject(content);
                        String code = dataJson.getString("status_code");
                        // After a successful add the list reloads from page 1 so the new entry
                        // appears. Any other code shows the server's message.
                        if (code.equals("200")) {

                            page = 1;
                            request(SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL);

                        } else {
                            Toast.makeText(this, dataJson.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                default:
                    break;
            }
        }


    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Mirrors onSuccess so a failed request never leaves the spinner running or isLoadingData
        // stuck at true. A failed next page is given back and its loading footer dropped, so the
        // next scroll asks for it again.
        DialogMaker.dismissProgressDialog();
        onHideLoading();
        canLoadMore = true;
        isLoadingData = false;
        if (requestCode == SealHttpAction.REQUEST_CODE_Little_Thing_GET_ALL) {
            if (page > 1) {
                page--;
            }
            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
            }
        }
    }


    //自定义样式对话框
    private void showNormalDialog() {
        // The dialog's confirm passes the typed name. It is stored in littleThingName because
        // doInBackground reads it from that field when running the add request.
        Input100ThingDialog dialog = new Input100ThingDialog(this);
        dialog.setOnButtonClickListener(new Input100ThingDialog.OnButtonClickListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String name) {
                littleThingName = name;
                DialogMaker.showProgressDialog(LittleThing100Activity.this, getString(R.string.text_loading), false);
                request(SealHttpAction.REQUEST_CODE_Little_Thing_Add);
            }
        });
        dialog.show();
    }

    /**
     * Builds the bottom sheet once and keeps it in bottomSheetDialog. Both the save button and the
     * close icon only dismiss it.
     */
    private void initSheetDialog() {
        View view = View.inflate(this, R.layout.dialog_bottomsheet, null);

        ImageView dialog_bottomsheet_manger = view.findViewById(R.id.dialog_bottomsheet_manger);
        Button btn_save = view.findViewById(R.id.btn_save);
        tv_address = view.findViewById(R.id.tv_address);
        // The label starts from the default province and city, for example "江苏" plus "常州" joined
        // with no space.
        tv_address.setText(defaultProvinceName + defaultCityName);
        ll_address = view.findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
            }
        });

        dialog_bottomsheet_manger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
            }
        });

        bottomSheetDialog = new BottomSheetDialog(this, R.style.dialog_default_style);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // The behavior is taken from the sheet view's parent, which exists only after
        // setContentView has wrapped the view in the dialog's container.
        mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the sheet is dragged fully down, the dialog is dismissed and the behavior
                // set back to collapsed. Otherwise the next showing would start in the hidden
                // state.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    private void showCityWheel() {
        // The wheels open on the default province, city and district. All three scroll cyclically
        // and use the custom row layout and its text view id.
        CityConfig cityConfig = new CityConfig.Builder().title("选择城市")
                .visibleItemsCount(5)
                .province(defaultProvinceName)
                .city(defaultCityName)
                .district(defaultDistrict)
                .provinceCyclic(true)
                .cityCyclic(true)
                .districtCyclic(true)
                .setCityWheelType(mWheelType)
                .setCustomItemLayout(R.layout.item_city)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .setShowGAT(true)
                .build();
        mCityPickerView.setConfig(cityConfig);
        // Both callbacks are empty, so picking or cancelling only closes the picker and leaves
        // tv_address and the defaults unchanged.
        mCityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {


            }

            @Override
            public void onCancel() {
            }
        });
        //显示
        mCityPickerView.showCityPicker();
    }


}
