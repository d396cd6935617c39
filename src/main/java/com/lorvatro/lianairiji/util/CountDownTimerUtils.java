/*
 * The constructor captures the text to restore and shows the starting count at once. Nothing
 * counts until the caller invokes start(). cancel() skips onFinish, which leaves the view disabled
 * with the countdown text.
 */
package com.lorvatro.lianairiji.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时期间按钮不可点，显示剩余秒数；结束后恢复原来的文字并可再次点击。
 * Button 也是 TextView，同样适用。
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView mTextView;
    private final CharSequence originalText;

    /**
     * @param textView          显示倒计时的控件
     * @param millisInFuture    总时长，毫秒
     * @param countDownInterval 刷新间隔，毫秒
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        // The text is captured at construction, so any text set on the view later is overwritten
        // when the timer finishes.
        this.originalText = textView.getText();
        // 立即显示总秒数，不必等第一次 onTick
        showSeconds(millisInFuture);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        showSeconds(millisUntilFinished);
    }

    private void showSeconds(long millisUntilFinished) {
        mTextView.setEnabled(false);
        mTextView.setClickable(false);
        // 向上取整，第一次显示 120 而不是 119
        long seconds = (millisUntilFinished + 999) / 1000;
        mTextView.setText(seconds + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText(originalText);
        mTextView.setEnabled(true);
        mTextView.setClickable(true);
    }
}
