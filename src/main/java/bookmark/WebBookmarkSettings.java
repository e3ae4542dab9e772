/*
 * Profile apply command for web bookmarks, built on the PayloadManager marked with WebBookmark.
 */
package bookmark;

import app.feature.PayloadManager;

import commands.ProfileApplyCommand;

import javax.inject.Inject;

public class WebBookmarkSettings extends ProfileApplyCommand {

    /**
     * Also used by WebBookmarkStorage as the name of the configured bookmarks section.
     */
    public static final String KEY = "WebBookmark";

    @Inject
    public WebBookmarkSettings(final @WebBookmark PayloadManager payloadManager) {
        super(payloadManager);
    }
}
