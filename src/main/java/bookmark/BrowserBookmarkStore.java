/*
 * Adds and removes web bookmarks in the default browser through Knox BrowserPolicy. Each URI is
 * first normalised to an http or https form. Adding returns only the bookmarks the policy
 * accepted; removing only logs its outcome.
 */
package bookmark;

import android.net.Uri;

import com.google.inject.Inject;
import com.samsung.android.knox.browser.BrowserPolicy;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs operations on web bookmarks stored in system default browser.
 */
public class BrowserBookmarkStore implements BookmarkStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(BrowserBookmarkStore.class);

    private final BrowserPolicy browserPolicy;

    @Inject
    public BrowserBookmarkStore(final BrowserPolicy browserPolicy) {
        this.browserPolicy = browserPolicy;
    }

    private Uri toHttpUri(final Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))) {
            return Uri.parse(String.format("https://%s", uri));
        } else {
            return uri;
        }
    }

    @Override
    public List<Bookmark> addBookmarks(final List<Bookmark> bookmarks) {
        List<Bookmark> addedBookmarks = new ArrayList<>();

        for (Bookmark bookmark : bookmarks) {
            // No bitmap is passed, so the bookmark's icon is not used when adding.
            boolean result = browserPolicy.addWebBookmarkBitmap(toHttpUri(bookmark.getUri()), bookmark.getTitle(), null);
            LOGGER.debug("Adding bookmark '{}' for '{}', result={}", bookmark.getTitle(), bookmark.getUri(), result);
            // Only accepted bookmarks are returned; WebBookmarkPolicy saves exactly this list as
            // the state for later removal.
            if (result) {
                addedBookmarks.add(bookmark);
            }
        }
        return addedBookmarks;
    }

    @Override
    public void removeBookmarks(final List<Bookmark> bookmarks) {
        for (Bookmark bookmark : bookmarks) {
            // A failed delete is logged but not reported to the caller.
            boolean result = browserPolicy.deleteWebBookmark(toHttpUri(bookmark.getUri()), bookmark.getTitle());
            LOGGER.debug("Removing bookmark '{}' for '{}', result={}", bookmark.getTitle(), bookmark.getUri(), result);
        }
    }
}
