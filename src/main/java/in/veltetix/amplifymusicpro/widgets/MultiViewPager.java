/*
 * A ViewPager with clipping turned off and nothing else changed.
 */
package in.veltetix.amplifymusicpro.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that lets the neighbouring pages show beside the current one (through its padding).
 */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without these two calls, pages would be cut at the padding edge and at their own bounds,
        // which would hide the neighbouring pages.
        setClipToPadding(false);
        setClipChildren(false);
    }
}
