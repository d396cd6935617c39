/*
 * A GridView measures its full height so that an outer scrolling parent, rather than the grid,
 * does the scrolling. Only the height spec is replaced, and the width spec passes through
 * unchanged.
 */
package com.lorvatro.lianairiji.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGriView extends GridView {

    public NoScrollGriView(Context context) {
        super(context);
    }

    public NoScrollGriView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGriView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 重写该方法，达到使GridView适应ScrollView的效果
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
        // MeasureSpec. With AT_MOST, the grid can therefore report the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
