package com.lorvatro.lianairiji.widgets;

import android.view.View;
import android.view.animation.RotateAnimation;

public class RotateUtils {

    private RotateUtils() {}

    /**
     * 箭头旋转动画
     */
    public static void rotateArrow(View arrowView, boolean rotateBack) {
        //支点位置
        float pivotX = arrowView.getWidth() / 2f;//支点x坐标
        float pivotY = arrowView.getHeight() / 2f;
        //起始旋转角度和结束旋转角度
        float fromDegrees = 180f;
        float toDegrees = 360f;
        // rotateBack true turns 180 to 360 and false turns 0 to 180, so alternating calls flip the
        // arrow back and forth.
        if (!rotateBack) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        // Keeps the final angle after the 100 ms animation instead of snapping back.
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }
}
