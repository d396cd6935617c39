/*
 * Shows a full-width gift shop popup at the bottom of the anchor view, with category tabs, a paged
 * gift grid, the coin balance and recharge and present buttons. The layout is inflated and wired
 * on the first show() and then reused. AvchatGiftView fills the ViewPager, tracks which gift is
 * selected and reports page changes back to the page labels. The anonymous-gift checkbox state is
 * kept in the "config" SharedPreferences so it survives across shows. A second, centered popup
 * shows a success card and subtracts the cost from the stored "totalGolds" value.
 */
package com.lorvatro.lianairiji.util.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;

public class GiftPopwindowNoMsg implements View.OnClickListener {

    private static final String TAG = "GiftPopwindowNoMsg";
    /**
     * Used to inflate layouts, open preferences, load images, show toasts and start the recharge
     * activity.
     */
    private Activity context;
    /**
     * Anchor view that both popups are positioned against through showAtLocation.
     */
    private View view;
    /**
     * Both popups are created lazily and reused, so the view references looked up while inflating
     * stay valid between shows.
     */
    private PopupWindow popupWindow, msgPop;
    private TextView tv_gift_pop_coins, tv_gift_pop_recharge, tv_gift_pop_all, tv_gift_pop_tb1, tv_gift_pop_tb2, tv_gift_pop_tb3;
    private TextView tv_gift_pop_current_page, tv_gift_pop_total_pages;
    private TextView tv_gift_pop_present;
    private EditText et_gift_pop_quantity;
    private CheckBox cb_gift_pop_anonymous;
    private ViewPager vp_gift_pop;
    private IGiftSelectedListener listener;
    /**
     * Created once, from the listener and the pager, and reused across tab switches.
     */
    private AvchatGiftView avchatGiftView;
    /**
     * 是否匿名
     */
    private boolean checkBox;

    /**
     * Balance shown in the coin label; setData only changes it after the label exists.
     */
    private long has_coins;

    private SharedPreferences sharedPreferences;
    /**
     * Kept so that each anonymous-flag toggle can be written with apply().
     */
    private SharedPreferences.Editor editor;

    public GiftPopwindowNoMsg(Activity context, View view, long has_coins) {
        this.context = context;
        this.view = view;
        this.has_coins = has_coins;
        sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // This cached value is replaced by whatever friendId show() receives.
        friendId = sharedPreferences.getString("friendId", "");

        sealAction = new SealHttpAction(context);
    }

    /**
     * Every call syncs the anonymous checkbox with preferences, refreshes the coin label and shows
     * the popup, while only the first call builds it.
     */
    public void show(long myId, long friendId) {
        this.friendId = String.valueOf(friendId);
        if (popupWindow == null) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_gift_shop, null);
            tv_gift_pop_coins = (TextView) layout.findViewById(R.id.tv_gift_pop_coins);

            tv_gift_pop_recharge = (TextView) layout.findViewById(R.id.tv_gift_pop_recharge);
            tv_gift_pop_all = (TextView) layout.findViewById(R.id.tv_gift_pop_all);
            tv_gift_pop_tb1 = (TextView) layout.findViewById(R.id.tv_gift_pop_tb1);
            tv_gift_pop_tb2 = (TextView) layout.findViewById(R.id.tv_gift_pop_tb2);
            tv_gift_pop_tb3 = (TextView) layout.findViewById(R.id.tv_gift_pop_tb3);

            vp_gift_pop = (ViewPager) layout.findViewById(R.id.vp_gift_pop);
            tv_gift_pop_current_page = (TextView) layout.findViewById(R.id.tv_gift_pop_current_page);
            tv_gift_pop_total_pages = (TextView) layout.findViewById(R.id.tv_gift_pop_total_pages);

            cb_gift_pop_anonymous = (CheckBox) layout.findViewById(R.id.cb_gift_pop_anonymous);
            et_gift_pop_quantity = (EditText) layout.findViewById(R.id.et_gift_pop_quantity);
            tv_gift_pop_present = (TextView) layout.findViewById(R.id.tv_gift_pop_present);

            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);//必须加上,软件盘才能弹出
            // Giving the popup a background drawable is what lets the outside-touch setting below
            // dismiss it on older platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.DialogAnimation);
            popupWindow.setOutsideTouchable(true);

            tv_gift_pop_recharge.setOnClickListener(this);

            tv_gift_pop_all.setOnClickListener(this);
            tv_gift_pop_tb1.setOnClickListener(this);
            tv_gift_pop_tb2.setOnClickListener(this);
            tv_gift_pop_tb3.setOnClickListener(this);

            tv_gift_pop_present.setOnClickListener(this);

            // Tapping the root container closes the shop through onClick.
            layout.findViewById(R.id.ll_gift_pop_root).setOnClickListener(this);
            // This must run before showAvchatGiftView, because the gift view's constructor is
            // handed the listener and would otherwise receive null.
            setListener();

            showAvchatGiftView();
        }

        boolean isAnonymous = sharedPreferences.getBoolean("isAnonymous", false);
        // This is a separate checkbox from cb_gift_pop_anonymous, and it is looked up again on
        // every show.
        CheckBox cb_anonymous = (CheckBox) popupWindow.getContentView().findViewById(R.id.cb_anonymous);//勾选匿名赠送按钮
        cb_anonymous.setChecked(isAnonymous);
        // The listener is replaced on each show, so only one writer is active, and each toggle is
        // saved at once so the next show restores it.
        cb_anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editor.putBoolean("isAnonymous", isChecked).apply();
            }
        });

        initData();
    }

    /**
     * Builds the gift view only if needed, binds the page counter and loads the gifts.
     */
    private void showAvchatGiftView() {
        if (avchatGiftView == null) {
            avchatGiftView = new AvchatGiftView(context, listener, vp_gift_pop);
        }
        avchatGiftView.setOnPageListener(new AvchatGiftView.OnPageListener() {

            @Override
            public void onPageListener(int position, int pages) {
                // When there are zero pages the total shows "1" and the current-page label is left
                // unchanged; otherwise position 0 of 3 pages shows "1" and "3".
                if (pages == 0) {
                    tv_gift_pop_total_pages.setText("1");
                } else {
                    tv_gift_pop_current_page.setText("" + (position + 1));
                    tv_gift_pop_total_pages.setText("" + pages);
                }

            }
        });
        avchatGiftView.showGifts();

    }

    /**
     * The stored balance must be pushed into the label before the popup appears.
     */
    private void initData() {
        setData(has_coins);

        show();
    }

    SealHttpAction sealAction;

    /**
     * Before the first show() the label is null, so the call is ignored and has_coins keeps its
     * old value; after that, setData(250) shows "250" and stores 250.
     */
    public void setData(long coins) {
        Log.e("xxx", "----------setData.coins=" + coins);
        if (tv_gift_pop_coins != null) {
            this.has_coins = coins;
            tv_gift_pop_coins.setText(coins + "");
        }
    }

    //显示礼物弹窗
    private void show() {
        // Opens at the bottom of the anchor's window with no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Resets all four tabs to the outlined pink style and the default tab colour; each tab click
     * calls this before highlighting itself.
     */
    private void normalbg() {
        tv_gift_pop_all.setBackgroundResource((R.drawable.avchat_gift_pop_pink_part_shape));
        tv_gift_pop_tb1.setBackgroundResource((R.drawable.avchat_gift_pop_pink_part_shape));
        tv_gift_pop_tb2.setBackgroundResource((R.drawable.avchat_gift_pop_pink_part_shape));
        tv_gift_pop_tb3.setBackgroundResource((R.drawable.avchat_gift_pop_pink_part_shape));

        tv_gift_pop_all.setTextColor(context.getResources().getColor(R.color.gift_tab_color));
        tv_gift_pop_tb1.setTextColor(context.getResources().getColor(R.color.gift_tab_color));
        tv_gift_pop_tb2.setTextColor(context.getResources().getColor(R.color.gift_tab_color));
        tv_gift_pop_tb3.setTextColor(context.getResources().getColor(R.color.gift_tab_color));
    }

    private int giftId = 0;
    GiftEntity giftItem;
    /**
     * Quantity kept as text, defaulting to one gift.
     */
    String count = "1";

    /**
     * 送礼物
     */
    private void sendGift() {
        // The selection is read from the gift view at the moment the present button is tapped.
        giftId = avchatGiftView.getSelectedGiftId();
        giftItem = avchatGiftView.getSelectedGift();
        if (!TextUtils.isEmpty(count)) {
            Integer.parseInt(count);
        }
        boolean anonymous = checkBox;

    }

    private String friendId;

    /**
     * Must be called before the gift view is constructed; its callback body is empty.
     */
    private void setListener() {
        listener = new IGiftSelectedListener() {
            @Override
            public void onGiftSelected(String obj) {
            }
        };
    }

    /**
     * The title, image, name, cost and balance deduction are filled in only when the popup is
     * first built; later calls just show the same card again.
     */
    private void showLocalMsg(final int giftQuantity) {
        if (msgPop == null) {
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_present_success_pop, null);
            layout.findViewById(R.id.avchat_present_success_root).setOnClickListener(this);
            TextView tvTile = (TextView) layout.findViewById(R.id.tv_title);
            ImageView giftImage = (ImageView) layout.findViewById(R.id.gift_info_image);
            TextView giftName = (TextView) layout.findViewById(R.id.gift_info_name);
            TextView giftCoins = (TextView) layout.findViewById(R.id.gift_info_coins);

            msgPop = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            msgPop.setFocusable(true);//必须加上,软件盘才能弹出
            msgPop.setBackgroundDrawable(new BitmapDrawable());
            msgPop.setAnimationStyle(R.style.DialogAnimation);
            msgPop.setOutsideTouchable(true);

            tvTile.setText("成功送出");
            GiftEntity gift = avchatGiftView.getSelectedGift();
            Glide.with(context).load(gift.getImg()).into(giftImage);
            giftName.setText(gift.getName());
            // The cost is the gift's string price multiplied by the quantity, so a price of "10"
            // with 3 gifts shows "-30金币"; a non-numeric price throws NumberFormatException.
            giftCoins.setText("-" + Integer.parseInt(gift.getBuy_coin_number()) * giftQuantity + "金币");

            // The same amount is subtracted from the stored total, so 100 becomes 70, and commit()
            // writes it synchronously.
            int MyGolds = sharedPreferences.getInt("totalGolds", 0);
            MyGolds -= Integer.parseInt(gift.getBuy_coin_number()) * giftQuantity;
            sharedPreferences.edit().putInt("totalGolds", MyGolds).commit();
        }

        msgPop.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Closes the card after 3000 ms; if it was already closed by a tap, dismissLocalMsg does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLocalMsg();
            }
        }, 3000);
    }

    /**
     * Does nothing when the shop was never built or is already hidden.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissLocalMsg() {
        if (msgPop != null && msgPop.isShowing()) {
            msgPop.dismiss();
        }
    }


    /**
     * Message codes: 0 for failure, 1 for success and 2 for an insufficient balance; each one
     * closes the shop before showing its toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismiss();
                    Toast.makeText(context, "礼物赠送失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    dismiss();
                    Toast.makeText(context, "礼物赠送成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    dismiss();
                    Toast.makeText(context, "撩币余额不足！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Routes clicks by view id; each tab passes its index, 0 for all and 1 to 3 for the
        // others, to resetData.
        int viewId = view.getId();
        if (viewId == R.id.ll_gift_pop_root) {
            Log.i("onClick == ", "onClick avchat_gift_popwindow_layout");
            dismiss();
        } else if (viewId == R.id.avchat_present_success_root) {
            dismissLocalMsg();
        } else if (viewId == R.id.tv_gift_pop_recharge) {
            context.startActivity(new Intent(context, VipPayActivity.class));
        } else if (viewId == R.id.tv_gift_pop_all) {
            // Un-highlights every tab first so that only the tapped tab ends up filled
            // white-on-pink.
            normalbg();
            tv_gift_pop_all.setBackgroundResource((R.drawable.avchat_gift_pop_pink_full_shape));
            tv_gift_pop_all.setTextColor(Color.WHITE);

            avchatGiftView.resetData(0);
        } else if (viewId == R.id.tv_gift_pop_tb1) {
            normalbg();
            tv_gift_pop_tb1.setBackgroundResource((R.drawable.avchat_gift_pop_pink_full_shape));
            tv_gift_pop_tb1.setTextColor(Color.WHITE);

            avchatGiftView.resetData(1);

        } else if (viewId == R.id.tv_gift_pop_tb2) {
            normalbg();
            tv_gift_pop_tb2.setBackgroundResource((R.drawable.avchat_gift_pop_pink_full_shape));
            tv_gift_pop_tb2.setTextColor(Color.WHITE);

            avchatGiftView.resetData(2);

        } else if (viewId == R.id.tv_gift_pop_tb3) {
            normalbg();
            tv_gift_pop_tb3.setBackgroundResource((R.drawable.avchat_gift_pop_pink_full_shape));
            tv_gift_pop_tb3.setTextColor(Color.WHITE);

            avchatGiftView.resetData(3);

        } else if (viewId == R.id.tv_gift_pop_present) {
            // The present button is handled by sendGift.
            sendGift();
        }
    }
}
