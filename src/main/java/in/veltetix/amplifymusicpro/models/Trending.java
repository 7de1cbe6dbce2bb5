/*
 * An immutable trending entry from TrendingLoader, read by the Hindi grid adapter and the English
 * pages.
 */
package in.veltetix.amplifymusicpro.models;

/**
 * A trending entry: its name and an image address that the image loader understands.
 */
public class Trending {
    private String name;
    private String image;

    public Trending(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
