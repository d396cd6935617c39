/*
 * Loads a gift catalogue from the server and lays it out as a ViewPager of four-column grids,
 * eight gifts per page. The fetched list lives in a static field that every AvchatGiftAdapter
 * reads directly, with a static backup copy used by resetData; the current selection lives in
 * AvchatGiftAdapter's static index. Network results come back through a Handler that rebuilds the
 * pages and reports the selection. Page changes and resets are reported to the OnPageListener, so
 * setOnPageListener must be called before showGifts or any page swipe.
 */
package com.lorvatro.lianairiji.util.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvatro.lianairiji.util.http.download.OnDataListener;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvchatGiftView {

    /**
     * This list is static and reassigned on each successful load; adapters read the field on every
     * call, so they always see the latest list.
     */
    public static List<GiftEntity> giftItemList = new ArrayList<>();
    private static  List<GiftEntity> oldGiftItemList = new ArrayList<>();
    public static final int GIFT_PER_PAGE = 8;
    private Context context;
    private int pageCount ;
    private GiftViewPaperAdapter pagerAdapter ;
    private IGiftSelectedListener listener;
    private int pagerIndex;
    private ViewPager emotPager;

    private SealHttpAction sealAction;
    private boolean isDataInitialized = false;

    public interface OnPageListener {

        void onPageListener(int curPage, int pageCount);

    }

    private OnPageListener onPageListener;

    public AvchatGiftView(Context context, IGiftSelectedListener listener, ViewPager pager) {
        // Grids, adapters and toasts all use the application context stored here; only the HTTP
        // helper gets the context as it was passed in.
        this.context = context.getApplicationContext();

        sealAction = new SealHttpAction(context);

        this.pagerAdapter = new GiftViewPaperAdapter();
        this.listener = listener;
        this.emotPager = pager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurGiftPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }
        });

        this.emotPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive, so neighbouring grids are not
        // rebuilt on every swipe.
        this.emotPager.setOffscreenPageLimit(1);
    }

    private void setCurGiftPage(int curPage) {
        onPageListener.onPageListener(curPage, pageCount);
    }

    /**
     * Created without a Looper argument, so it delivers on the thread that built this object. The
     * network callback posts message 1 here, so grid updates and listener calls run on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1 :
                    showGiftGridView();
                    int selectedId = AvchatGiftAdapter.getSelected();
                    // Reports the stored selection after a reload only if it still falls inside
                    // the new list.
                    if(listener != null && selectedId < giftItemList.size()) {
                        listener.onGiftSelected("" + selectedId);
                    }
                    break;
            }
        }
    };

    private void initData()
    {
        pageCount = 0;
        // Any missing field makes getString throw, and the catch below then drops the whole
        // response, leaving the previous list in place.
        sealAction.getGifts("100030", new OnDataListener() {
            @Override
            public void onSuccess(String s, Object o) {
                try {
                    String result = (String)o;
                    JSONObject object = new JSONObject(result);
                    if(object.getString("status_code").equals("200")){
                        JSONArray dataArray = object.getJSONArray("data");
                        List<GiftEntity> itemlist = new ArrayList<>();
                        for(int i =0;i<dataArray.length();i++)
                        {
                            JSONObject item = dataArray.getJSONObject(i);
                            String id = item.getString("id");
                            String name = item.getString("name");
                            String img = item.getString("img");
                            String svga = item.getString("svga");
                            String gif = item.getString("gif");
                            String coin_number = item.getString("coin_number");
                            String buy_coin_number = item.getString("buy_coin_number");
                            String money = item.getString("money");
                            String sort = item.getString("sort");
                            String status = item.getString("status");
                            String add_time = item.getString("add_time");


                            GiftEntity entity = new GiftEntity();
                            entity.setId(id);
                            entity.setName(name);
                            entity.setImg(img);
                            entity.setSvga(svga);
                            entity.setGif(gif);
                            entity.setCoin_number(coin_number);
                            entity.setBuy_coin_number(buy_coin_number);
                            entity.setMoney(money);
                            entity.setSort(sort);
                            entity.setStatus(status);
                            entity.setAdd_time(add_time);
                            itemlist.add(entity);
                        }
                        // The old list is cleared before the field is replaced. The backup gets
                        // its own copy, so later clear calls on giftItemList do not empty it.
                        giftItemList.clear();
                        giftItemList = itemlist;
                        oldGiftItemList.clear();
                        oldGiftItemList.addAll(itemlist);

                        // Page rebuilding is deferred to the handler rather than done inside the
                        // callback.
                        mHandler.sendEmptyMessage(1);
                    }else {
                        String error_msg = object.getString("message");
                        Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * 显示礼物gridview
     */
    private void showGiftGridView() {
        // The page count rounds up: 17 gifts give ceil(17 / 8.0) = 3. An empty list gives 0, which
        // the pager still shows as one page.
        pageCount = (int) Math.ceil(giftItemList.size() / (float) GIFT_PER_PAGE);

        // getItemPosition returns POSITION_NONE, so this notify destroys and recreates every grid
        // with the new page count.
        pagerAdapter.notifyDataSetChanged();
        resetGiftPager();
    }

    /**
     * 重置礼物ViewPager
     */
    private void resetGiftPager() {
        // 重置到第一页
        setCurGiftPage(0);
        emotPager.setCurrentItem(0, false);
    }

    /**
     * 重置list数据
     */
    public void resetData(int type) {
        // Whatever type is given, the list is refilled from the backup made at the last successful
        // load, and the pager returns to page 0.
        giftItemList.clear();
        if(type==0) {
            giftItemList.addAll(oldGiftItemList);
            showGiftGridView();
        }
        else
        {
            ArrayList<GiftEntity> temp = new ArrayList<>();
            for (GiftEntity a:oldGiftItemList
                 ) {
                temp.add(a);
            }
            giftItemList.addAll(temp);
            temp.clear();
            showGiftGridView();
        }
    }

    public GiftEntity getSelectedGift()
    {
        int selected = AvchatGiftAdapter.getSelected();
        // A negative selection falls back to the first gift. Either path throws if the list is
        // empty or the index is past its end.
        if(selected>=0)
        {
           return giftItemList.get(selected);
        }
        return giftItemList.get(0);
    }

    public int getSelectedGiftId() {
        int selected = AvchatGiftAdapter.getSelected();
        if(selected>=0)
        {
            // The gift id string must parse as an integer, or this throws NumberFormatException.
            return Integer.parseInt(giftItemList.get(selected).getId());
        }
        return Integer.parseInt(giftItemList.get(0).getId());
    }

    private class GiftViewPaperAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // At least one page is reported, so the pager is never empty before data arrives.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = new GridView(context);
            gridView.setOnItemClickListener(giftListener);
            // Each page's adapter starts at page × 8, e.g. page 2 starts at gift 16; all grids
            // share giftListener.
            gridView.setAdapter(new AvchatGiftAdapter(context, position * GIFT_PER_PAGE));
            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(0);
            gridView.setGravity(Gravity.CENTER);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setVerticalScrollBarEnabled(false);

            container.addView(gridView);
            return gridView;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public AdapterView.OnItemClickListener giftListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Converts the cell position to a global index using the pager's current page, e.g.
            // cell 3 on page 1 becomes 11.
            position = position + emotPager.getCurrentItem() * GIFT_PER_PAGE;

            if(listener != null && position < giftItemList.size()) {
                AvchatGiftAdapter adapter = (AvchatGiftAdapter) parent.getAdapter();
                AvchatGiftAdapter.setSelected(position);
                // This grid is redrawn at once, and notifying the pager rebuilds the other pages
                // so their old highlight disappears.
                adapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
                listener.onGiftSelected("" + position);
            }
        }
    };

    public void setOnPageListener(OnPageListener onPageListener) {
        this.onPageListener = onPageListener;
    }

    public void showGifts(){
        // initData is asynchronous: the call below draws the list as it is now, possibly empty,
        // and the handler redraws once the response arrives.
        initData();
        showGiftGridView();
    }
}
