/*
 * A ListView measures the height of all its rows instead of the height it is offered. Only the
 * height spec is overridden, and the width passes through as given.
 */
package com.lorvatro.lianairiji.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs,int defstyle) {
        super(context, attrs,defstyle);
    }

    @Override
    public void onMeasure(int width,int height){
        // The same AT_MOST trick as the grid: the biggest size a MeasureSpec can hold lets every
        // row count toward the height.
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(width,measureSpec);
    }
}
