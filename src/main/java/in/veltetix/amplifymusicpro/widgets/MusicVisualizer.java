/*
 * Draws three bars whose heights follow time-shifted sine waves, and redraws itself every 80 ms
 * while shown. The animation therefore runs with no animator and stops when the view is hidden.
 */
package in.veltetix.amplifymusicpro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few bars that rise and fall while the view is shown, as a sign that something plays.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The width is split into five equal slots, with bars in slots 0, 2 and 4. For example, 50
        // px of width gives 10 px bars at 0, 20 and 40.
        float bar = width / (BARS * 2 - 1);
        // Advances one radian of phase per 180 ms of uptime.
        double t = SystemClock.uptimeMillis() / 180.0;
        for (int i = 0; i < BARS; i++) {
            // Each bar follows its own phase, between a fifth of the height and the full height.
            float level = (float) (0.6 + 0.4 * Math.sin(t * (1 + 0.35 * i) + i * 2.1));
            float left = getPaddingLeft() + i * 2 * bar;
            canvas.drawRect(left, getPaddingTop() + height * (1 - level), left + bar, getPaddingTop() + height, mPaint);
        }
        // Without this check, the delayed redraws would keep running off screen.
        if (isShown()) {
            postInvalidateDelayed(80);
        }
    }
}
