/*
 * Holds one entry of the "image" array built by LastFmClient.images.
 */
package in.veltetix.amplifymusicpro.lastfmapi.models;

/**
 * One image of a Last.fm answer: its address and size name (small, medium, large, ...).
 */
public class Artwork {

    public final String mUrl;
    /**
     * Empty when the answer gave no size.
     */
    public final String mSize;

    public Artwork(String url, String size) {
        mUrl = url;
        mSize = size;
    }
}
