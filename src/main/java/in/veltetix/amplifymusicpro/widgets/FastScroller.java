/*
 * A plain View with no behaviour of its own, so layouts can declare it as a custom view and code
 * can look it up.
 */
package in.veltetix.amplifymusicpro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The lists' fast-scroll handle. The screens only hide it and never hand it a list, so it is a plain
 * view.
 */
public class FastScroller extends View {

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
