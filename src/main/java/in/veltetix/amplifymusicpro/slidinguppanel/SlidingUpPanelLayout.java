/*
 * The main screen's sliding player panel: it extends the library's SlidingUpPanelLayout and adds
 * two shortcuts over its panel state.
 */
package in.veltetix.amplifymusicpro.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding player panel of the main screen: the served panel layout with the two questions
 * the screens ask of it.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    /**
     * The (Context, AttributeSet) constructor is the one used when the layout is inflated from
     * XML.
     */
    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only EXPANDED counts; the collapsed, anchored, hidden and dragging states all return false.
     */
    public boolean isPanelExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    /**
     * Sets the state directly and lets the library handle the movement.
     */
    public void collapsePanel() {
        setPanelState(PanelState.COLLAPSED);
    }
}
