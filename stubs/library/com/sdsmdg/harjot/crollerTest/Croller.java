package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for Croller (com.sdsmdg.harjot): a round dial, turned by touch, with progress 0..max
 * (android:max of the layout, default 100). It draws a knob with a pointer and, around
 * it, a 270 degree track filled up to the progress in the theme's accent colour (grey while
 * disabled). The listener hears every change of the progress, by touch or by setProgress.
 */
public class Croller extends View {
    private static final float START = 135f, SWEEP = 270f; // degrees, clockwise from 3 o'clock
    private static final int TRACK = 0xFF9E9E9E, KNOB = 0xFF424242, POINTER = 0xFFFFFFFF, DISABLED = 0xFF616161;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float dp;
    private final int accent, max;
    private int progress;
    private onProgressChangedListener listener;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorAccent});
        accent = a.getColor(0, 0xFF448AFF);
        a.recycle();
        // Only android:max is read. Croller's own app attributes, such as label, colours, min and
        // max, are ignored, so no label is drawn and the range always starts at 0.
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        value = Math.max(0, Math.min(max, value));
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (120 * dp);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = Math.min(cx - getPaddingLeft(), cy - getPaddingTop()) - 4 * dp;
        oval.set(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float angle = SWEEP * progress / max, r = oval.width() / 2, cx = oval.centerX(), cy = oval.centerY();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * dp);
        paint.setColor(TRACK);
        canvas.drawArc(oval, START, SWEEP, false, paint);
        paint.setColor(isEnabled() ? accent : DISABLED);
        canvas.drawArc(oval, START, angle, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(KNOB);
        canvas.drawCircle(cx, cy, r * 0.75f, paint);
        double a = Math.toRadians(START + angle);
        paint.setColor(POINTER);
        canvas.drawCircle(cx + r * 0.55f * (float) Math.cos(a), cy + r * 0.55f * (float) Math.sin(a), 4 * dp, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            double deg = Math.toDegrees(Math.atan2(event.getY() - oval.centerY(), event.getX() - oval.centerX()));
            double along = ((deg - START) % 360 + 360) % 360;
            if (along > SWEEP) {
                along = along > (SWEEP + 360) / 2 ? 0 : SWEEP; // in the opening at the bottom: the nearer end
            }
            setProgress((int) Math.round(along * max / SWEEP));
        }
        return true;
    }
}
