/*
 * Morphs between play and pause by interpolating eight vertices: as mProgress runs from 0 to 1,
 * each point moves linearly from its PLAY position to its PAUSE position inside a centred square.
 * setPlayed only records the target state; startAnimation then runs a 200 ms animator from the
 * current progress and redraws on each frame.
 */
package in.veltetix.amplifymusicpro.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a play triangle, or two pause bars once played (playing); startAnimation morphs the
 * drawing into the state set with setPlayed.
 */
public class PlayPauseButton extends View {

    // Two quads in a unit square: the halves of the play triangle and the two pause bars.
    private static final float[] PLAY = {0.25f, 0.15f, 0.55f, 0.325f, 0.55f, 0.675f, 0.25f, 0.85f,
            0.55f, 0.325f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.675f};
    private static final float[] PAUSE = {0.2f, 0.15f, 0.42f, 0.15f, 0.42f, 0.85f, 0.2f, 0.85f,
            0.58f, 0.15f, 0.8f, 0.15f, 0.8f, 0.85f, 0.58f, 0.85f};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mPlayed;
    private float mProgress; // 0 draws play, 1 draws pause
    private ValueAnimator mAnimator;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setPlayed(boolean played) {
        mPlayed = played;
    }

    public boolean isPlayed() {
        return mPlayed;
    }

    public void startAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starting from the current progress and cancelling the old animator lets a reversal
        // mid-morph continue smoothly instead of jumping.
        mAnimator = ValueAnimator.ofFloat(mProgress, mPlayed ? 1f : 0f);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft(), top = getPaddingTop();
        // The drawing square takes the smaller inner side and is centred along the other. For
        // example, 100x60 with no padding gives size 60 and left 20.
        float size = Math.min(getWidth() - left - getPaddingRight(), getHeight() - top - getPaddingBottom());
        left += (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        top += (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mPath.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            // Each coordinate is blended linearly. At mProgress 0.5, the first x is 0.25 + (0.2 -
            // 0.25) * 0.5 = 0.225 of the square.
            float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * mProgress);
            float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * mProgress);
            // Every 8 floats form one quad of four points: the first point moves the pen, the next
            // three draw lines, and after the fourth the shape is closed.
            if (i % 8 == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
            if (i % 8 == 6) {
                mPath.close();
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}
