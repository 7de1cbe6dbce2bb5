package in.veltetix.amplifymusicpro.widgets;

/**
 * An adapter that names its rows for FastScroller's bubble.
 */
public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}
