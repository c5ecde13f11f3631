/*
 * Draws a close control: a half-transparent black circle with a white X over it. It sits centred
 * in a fixed box of 30 by 50 density units converted to pixels. initCloseButton computes the box,
 * circle radius and X arm length once at construction. onMeasure reports that box and onDraw
 * reuses the cached values.
 */
package com.lorriria.tools.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CloseButton extends View {
    public static final int SIZE = 30;

    private static final int HEIGHT = 50;
    private static final int WIDTH = 30;
    private static final float LINE_SIZE = 0.3f;

    private Paint mLinePaint;
    private Paint mCirclePaint;

    private CloseButton$ButtonType mButtonType;

    private float density;
    private int height;
    private int width;

    private float radius;
    private float length;

    public CloseButton(Context context) {
        this(context, CloseButton$ButtonType.Rect);
    }

    public CloseButton(Context context, CloseButton$ButtonType buttonType) {
        super(context);

        mButtonType = buttonType;
        initCloseButton(context);
    }

    /**
     * At density 2.0 the box is 60×100 px. Round gives radius 20 and arm length 9. Rect gives
     * radius 60 and arm length 18.
     */
    private final void initCloseButton(Context context) {
        density = this.getResources().getDisplayMetrics().density;
        height = (int) (HEIGHT * density);
        width = (int) (WIDTH * density);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(Color.argb(128, 0, 0, 0));

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.WHITE);
        // Stroke width is 5 raw pixels and is not scaled by density.
        mLinePaint.setStrokeWidth(5);

        // 자주 사용되는 값 캐시
        if (mButtonType == CloseButton$ButtonType.Round) {
            radius = WIDTH * density / 3;
            length = 9 * density / 2;
        } else {
            radius = WIDTH * density;
            length = 9 * density;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer centre; at density 2.0 it is (30, 50).
        int x = width / 2;
        int y = height / 2;

        // 외곽 원
        canvas.drawCircle(x, y, radius, mCirclePaint);

        // X표 그리기
        canvas.drawLine(x - length, y - length, x + length, y + length, mLinePaint);
        canvas.drawLine(x + length, y - length, x - length, y + length, mLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs and always reports the fixed box.
        setMeasuredDimension(width, height);
    }

}
