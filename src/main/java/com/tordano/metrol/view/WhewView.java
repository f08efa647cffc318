package com.tordano.metrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 卡片后的波纹：开启时从中心不断扩散的圆环，表示卡可刷
 */
public class WhewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean anim;
    private float radius;

    {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor("#90CAF9"));
    }

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
        invalidate();
    }

    public boolean isAnim() {
        return anim;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!anim) {
            return;
        }
        float maxRadius = Math.max(getWidth(), getHeight()) / 2f;
        radius = radius >= maxRadius ? 0 : radius + 4;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        postInvalidateDelayed(30);
    }
}
