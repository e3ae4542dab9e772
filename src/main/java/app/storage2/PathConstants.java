/*
 * Holds the content-management path token that AppPathProvider uses.
 */
package app.storage2;

public final class PathConstants {

    private PathConstants() {}

    public static final String CONTENTMGMT_TOKEN = "%contentmgmt%";

}
