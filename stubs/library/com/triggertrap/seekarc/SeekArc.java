package com.triggertrap.seekarc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for SeekArc (com.triggertrap): a seek bar bent into an arc of 270 degrees, open at the
 * bottom, with progress 0..100. It draws the track, the progress in the theme's accent colour (grey
 * while disabled) and a round thumb; a touch moves the progress to the touched angle.
 */
public class SeekArc extends View {
    private static final int MAX = 100;
    private static final float START = 135f, SWEEP = 270f; // degrees, clockwise from 3 o'clock
    private static final int TRACK = 0xFF9E9E9E, DISABLED = 0xFF616161;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float dp;
    private final int accent;
    private int progress;
    private OnSeekArcChangeListener listener;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * The layout's attributes are not read, so max stays 100 and the arc stays 270 degrees, open
     * at the bottom. SeekArc itself takes max, startAngle, sweepAngle, arc widths and a thumb
     * drawable from its app attributes.
     */
    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorAccent});
        accent = a.getColor(0, 0xFF448AFF);
        a.recycle();
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        update(progress, false);
    }

    private void update(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(MAX, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (96 * dp);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = Math.min(cx - getPaddingLeft(), cy - getPaddingTop()) - 8 * dp;
        oval.set(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float angle = SWEEP * progress / MAX;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setColor(TRACK);
        canvas.drawArc(oval, START, SWEEP, false, paint);
        paint.setStrokeWidth(4 * dp);
        paint.setColor(isEnabled() ? accent : DISABLED);
        canvas.drawArc(oval, START, angle, false, paint);
        double a = Math.toRadians(START + angle);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(oval.centerX() + oval.width() / 2 * (float) Math.cos(a),
                oval.centerY() + oval.height() / 2 * (float) Math.sin(a), 8 * dp, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                update(progressAt(event.getX(), event.getY()), true);
                break;
            case MotionEvent.ACTION_MOVE:
                update(progressAt(event.getX(), event.getY()), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /** The progress at the angle of (x, y); in the opening at the bottom, the nearer end. */
    private int progressAt(float x, float y) {
        // Every touch counts, even one at the centre. SeekArc ignores touches inside a radius
        // unless touchInside is set.
        double deg = Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX()));
        double along = ((deg - START) % 360 + 360) % 360;
        if (along > SWEEP) {
            along = along > (SWEEP + 360) / 2 ? 0 : SWEEP;
        }
        return (int) Math.round(along * MAX / SWEEP);
    }
}
