/*
 * Turns touches on one view into track changes. attach builds a GestureDetector whose tap and
 * fling callbacks call onClick, MusicPlayer.next or MusicPlayer.previous, and installs this object
 * as the view's touch listener, which only forwards each event to the detector.
 */
package in.veltetix.amplifymusicpro.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import in.veltetix.amplifymusicpro.MusicPlayer;

/**
 * Gestures on a view: a horizontal swipe to the left plays the next track, to the right the
 * previous one; a tap calls onClick().
 */
public class SlideTrackSwitcher implements View.OnTouchListener {

    private final Context mContext;
    private GestureDetector mDetector;

    public SlideTrackSwitcher(Context context) {
        mContext = context;
    }

    public void attach(View view) {
        // A swipe must cover four touch slops and reach the system's minimum fling speed, so small
        // drags and slow slides do nothing.
        final int minDistance = ViewConfiguration.get(mContext).getScaledTouchSlop() * 4;
        final int minVelocity = ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
        mDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture;
                // returning false would lose taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only mostly horizontal, long, fast flings count. For example, dx -200 and dy 30
                // at enough speed plays the next track.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < minDistance || Math.abs(velocityX) < minVelocity) {
                    return false;
                }
                if (dx < 0) {
                    MusicPlayer.next();
                } else {
                    MusicPlayer.previous(mContext, true);
                }
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * Called on a tap; override it.
     */
    public void onClick() {
    }
}
