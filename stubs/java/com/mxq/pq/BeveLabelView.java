/*
 * Stand-in for BeveLabelView (com.mxq.pq), a corner label view that no registry serves: the app
 * only inflates it and shows or hides it. It draws its text (android:text, in the text size and
 * colour, white unless set) turned 45 degrees on a coloured band across its top-right corner.
 */
package com.mxq.pq;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BeveLabelView extends AppCompatTextView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int BAND_COLOR = 0xFFFF5A5F;

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();

    public BeveLabelView(Context context) {
        this(context, null);
    }

    public BeveLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BeveLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bandPaint.setColor(BAND_COLOR);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float s = Math.min(w, getHeight());
        if (s <= 0) {
            return;
        }
        // The band lies between the lines x - y = w - s and x - y = w - s / 2, clipped to the
        // square in the top-right corner.
        band.reset();
        band.moveTo(w - s, 0);
        band.lineTo(w - s / 2, 0);
        band.lineTo(w, s / 2);
        band.lineTo(w, s);
        band.close();
        canvas.drawPath(band, bandPaint);

        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float cx = w - s * 3 / 8;
        float cy = s * 3 / 8;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.save();
        canvas.rotate(45, cx, cy);
        canvas.drawText(text.toString(), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        canvas.restore();
    }
}
