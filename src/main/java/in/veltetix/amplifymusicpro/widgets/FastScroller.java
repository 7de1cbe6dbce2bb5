package in.veltetix.amplifymusicpro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scroll handle beside a RecyclerView. Dragging it scrolls the list; while dragging, a bubble
 * shows the text the adapter (a BubbleTextGetter) gives for the row at the handle.
 */
public class FastScroller extends LinearLayout {

    private final TextView mBubble;
    private final View mHandle;
    private RecyclerView mRecyclerView;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        mBubble = new TextView(context);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        mBubble.setGravity(Gravity.CENTER);
        mBubble.setMinWidth(dp(56));
        mBubble.setPadding(dp(12), dp(8), dp(12), dp(8));
        mBubble.setBackground(shape(0xff3f51b5, dp(28)));
        mBubble.setVisibility(INVISIBLE);
        addView(mBubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHandle = new View(context);
        mHandle.setBackground(shape(0xff9e9e9e, dp(4)));
        LayoutParams handleParams = new LayoutParams(dp(8), dp(48));
        handleParams.leftMargin = dp(8);
        handleParams.rightMargin = dp(4);
        addView(mHandle, handleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (mBubble.getVisibility() == VISIBLE) {
                    return;
                }
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setPosition(range <= 0 ? 0 : getHeight() * rv.computeVerticalScrollOffset() / (float) range);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < mHandle.getLeft() - dp(16)) {
                    return false;
                }
                mBubble.setVisibility(VISIBLE);
                // fall through
            case MotionEvent.ACTION_MOVE:
                setPosition(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float y) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null || getHeight() == 0) {
            return;
        }
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        int count = adapter.getItemCount();
        float proportion = Math.max(0f, Math.min(1f, y / getHeight()));
        int position = Math.max(0, Math.min(count - 1, (int) (proportion * count)));
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
        if (adapter instanceof BubbleTextGetter && count > 0) {
            mBubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
        }
    }

    private void setPosition(float y) {
        int height = getHeight();
        float handleY = Math.max(0, Math.min(height - mHandle.getHeight(), y - mHandle.getHeight() / 2f));
        mHandle.setY(handleY);
        mBubble.setY(Math.max(0, Math.min(height - mBubble.getHeight(), handleY + mHandle.getHeight() - mBubble.getHeight())));
    }

    private GradientDrawable shape(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
