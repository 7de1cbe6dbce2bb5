/*
 * An immutable help entry, built once with both texts and read through getters only.
 */
package in.veltetix.amplifymusicpro.models;

/**
 * A help entry: a heading and its details.
 */
public class Help {
    private String heading;
    private String details;

    public Help(String heading, String details) {
        this.heading = heading;
        this.details = details;
    }

    public String getHeading() {
        return heading;
    }

    public String getDetails() {
        return details;
    }
}
