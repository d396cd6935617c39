package com.lorvatro.lianairiji.widgets.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS 风格的底部操作菜单。视图全部用代码生成，不需要布局文件：
 * <pre>
 * new ActionSheetDialog(context).builder()
 *         .setCancelable(true)
 *         .setCanceledOnTouchOutside(true)
 *         .addSheetItem("拍照", SheetItemColor.Blue, listener)
 *         .show();
 * </pre>
 * Items are numbered from 1 in the order they are added; that number is passed to onClick. A
 * click closes the sheet before the listener runs. The bottom "取消" button only closes it.
 */
public class ActionSheetDialog {

    private static final int MAX_VISIBLE_ITEMS = 7;

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemsLayout;
    private ScrollView itemsScroll;
    private final List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /** 生成对话框视图，须在其他方法之前调用 */
    public ActionSheetDialog builder() {
        int pad = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        // 选项区域：白色圆角卡片
        itemsScroll = new ScrollView(context);
        itemsScroll.setVerticalScrollBarEnabled(false);
        itemsScroll.setBackground(roundRect(Color.WHITE, dp(12), true, true));
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsScroll.addView(itemsLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(itemsScroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 取消按钮：单独的卡片
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        cancel.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
        cancel.setBackground(pressable(true, true));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
        cancelLp.topMargin = pad;
        root.addView(cancel, cancelLp);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.START | Gravity.BOTTOM);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param strItem  条目文字
     * @param color    条目文字颜色，null 时为蓝色
     * @param listener 点击回调，which 从 1 开始
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    /** 根据已添加的条目生成视图 */
    private void setSheetItems() {
        itemsLayout.removeAllViews();
        int size = sheetItemList.size();
        if (size == 0) {
            itemsScroll.setVisibility(View.GONE);
            return;
        }
        itemsScroll.setVisibility(View.VISIBLE);
        // 条目过多时限制高度，可滚动
        LinearLayout.LayoutParams scrollLp = (LinearLayout.LayoutParams) itemsScroll.getLayoutParams();
        if (size > MAX_VISIBLE_ITEMS) {
            scrollLp.height = context.getResources().getDisplayMetrics().heightPixels / 2;
        } else {
            scrollLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        itemsScroll.setLayoutParams(scrollLp);

        for (int i = 1; i <= size; i++) {
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            if (i > 1) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#E0E0E0"));
                itemsLayout.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));
            }
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
            textView.setTextColor(Color.parseColor(color.getName()));
            textView.setBackground(pressable(i == 1, i == size));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                }
            });
            itemsLayout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        }
    }

    private StateListDrawable pressable(boolean top, boolean bottom) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed},
                roundRect(Color.parseColor("#ECECEF"), dp(12), top, bottom));
        d.addState(new int[]{}, roundRect(Color.WHITE, dp(12), top, bottom));
        return d;
    }

    private static GradientDrawable roundRect(int color, float r, boolean top, boolean bottom) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        float t = top ? r : 0;
        float b = bottom ? r : 0;
        d.setCornerRadii(new float[]{t, t, t, t, b, b, b, b});
        return d;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        final String name;
        final OnSheetItemClickListener itemClickListener;
        final SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E"), Green("#01D169");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
