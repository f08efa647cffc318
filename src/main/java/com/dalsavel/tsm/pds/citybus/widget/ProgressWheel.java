package com.dalsavel.tsm.pds.citybus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading wheel (an arc on a light ring) shown while a web page loads.
 */
public class ProgressWheel extends View {
    private final Paint mRim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 4 * context.getResources().getDisplayMetrics().density;
        mRim.setStyle(Paint.Style.STROKE);
        mRim.setStrokeWidth(width);
        mRim.setColor(Color.parseColor("#DDDDDD"));
        mBar.setStyle(Paint.Style.STROKE);
        mBar.setStrokeWidth(width);
        mBar.setColor(Color.parseColor("#1976D2"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mRim.getStrokeWidth();
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, 0, 360, false, mRim);
        canvas.drawArc(mBounds, -90, 90, false, mBar);
    }
}
