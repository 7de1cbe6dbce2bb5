/*
 * A single callback: given an adapter position, it returns the label for that row.
 */
package in.veltetix.amplifymusicpro.widgets;

/**
 * An adapter that names its rows for a fast scroller's bubble.
 */
public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}
