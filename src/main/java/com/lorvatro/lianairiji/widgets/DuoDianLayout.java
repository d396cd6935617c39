package com.lorvatro.lianairiji.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Panel whose top edge is a quadratic curve from (x1, y1) through the control point (x2, y2) to
 * (x3, y3). The area below the curve is filled with the panel colour and the children are drawn
 * on top; above the curve the panel is transparent, so what lies behind shows through.
 * DuoDianScrollView drags this panel and animates the control point to make the edge wobble.
 * <p>
 * The panel colour is taken from a colour background set in the layout (the background itself is
 * then dropped so it does not cover the curve), white otherwise. Until setxyr is called the whole
 * panel is filled.
 */
public class DuoDianLayout extends RelativeLayout {

    public int x1, y1, x2, y2, x3, y3;
    private boolean curveSet = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DuoDianLayout(Context context) {
        super(context);
        init();
    }

    public DuoDianLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DuoDianLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ViewGroup 默认不走 onDraw
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        int color = Color.WHITE;
        Drawable bg = getBackground();
        if (bg instanceof ColorDrawable) {
            color = ((ColorDrawable) bg).getColor();
            setBackground(null);
        }
        paint.setColor(color);
    }

    /**
     * 设置曲线：起点 (x1, y1)，控制点 (x2, y2)，终点 (x3, y3)，单位 px
     */
    public void setxyr(int x1, int y1, int x2, int y2, int x3, int y3) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        curveSet = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        if (curveSet) {
            path.moveTo(x1, y1);
            path.quadTo(x2, y2, x3, y3);
            path.lineTo(x3, h);
            path.lineTo(x1, h);
            path.close();
            // 曲线两端到视图左右边缘之间用竖线补齐
            if (x1 > 0) {
                path.addRect(0, y1, x1, h, Path.Direction.CW);
            }
            if (x3 < w) {
                path.addRect(x3, y3, w, h, Path.Direction.CW);
            }
        } else {
            path.addRect(0, 0, w, h, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
