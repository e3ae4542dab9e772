/*
 * Describes a view to show: a URL, a heading and a kind, which is either WEB or TEXT. All three
 * values are fixed at construction.
 */
package app.auth2;

public class ViewConfig extends EnrollmentException {
    private final String url;
    private final String heading;
    private final ViewConfigType viewConfigType;

    /**
     * Only these two kinds exist, so any switch on this type must handle both.
     */
    public enum ViewConfigType { WEB, TEXT }

    public ViewConfig(String url, String heading, ViewConfigType viewConfigType) {
        this.url = url;
        this.heading = heading;
        this.viewConfigType = viewConfigType;
    }

    public String getHeading() {
        return this.heading;
    }

    public String getUrl() {
        return this.url;
    }

    public ViewConfigType getViewConfigType() {
        return this.viewConfigType;
    }
}
