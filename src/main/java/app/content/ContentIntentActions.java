package app.content;

/**
 * Contains all content management related action strings and constants will be defined here.
 */
public final class ContentIntentActions {
    /** Action for update content info */
    public static final String CONTENT_UPDATE_ACTION = "net.quaritor.mobicontrol.CONTENT_UPDATE_INFO";

    // To prevent class being initialized
    private ContentIntentActions() {
    }
}
