/*
 * Builds the managed bookmarks JSON from stored bookmarks and hands it out as a Bundle entry.
 * Titles and URLs pass through the macro expander first. Entries whose expanded title or URL is
 * empty are left out. filterValidBookmarks applies the same rule to a given list.
 */
package bookmarks;

import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;

import app.macro.MacroExpander;

import app.browser2.BundleSource;

import app.settings.SettingsStorage;

import bookmark.Bookmark;
import bookmark.WebBookmarkStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;

public final class ChromeBookmarkStorage extends WebBookmarkStorage implements BundleSource {
    public static final ChromeBookmarkStorage.Companion COMPANION = new ChromeBookmarkStorage.Companion();
    private final MacroExpander replacer;
    private static final String OPEN_BRACKET = "[";
    private static final String CLOSE_BRACKET = "]";
    public static final String EMPTY_BOOKMARKS = "[]";
    public static final String MANAGED_BOOKMARKS_KEY = "ManagedBookmarks";
    private static final Logger LOGGER6;

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        String json = this.toJsonString();
        // An empty array is never put, so a Bundle with no bookmarks has no ManagedBookmarks key.
        if (!"[]".equals(json)) {
            bundle.putString("ManagedBookmarks", json);
        }

        return bundle;
    }

    /**
     * Returns the original bookmark objects, not the expanded text; expansion only decides which
     * ones pass.
     */
    public final List<Bookmark> filterValidBookmarks(List<? extends Bookmark> list) {
        Collection<Bookmark> destination = new ArrayList<>();
        Iterator<? extends Bookmark> iterator = list.iterator();

        while(iterator.hasNext()) {
            Bookmark bookmark = iterator.next();
            String title = this.replacer.expand(bookmark.getTitle());
            // A null expansion counts as empty, so that bookmark is dropped rather than failing
            // the length check.
            if (title == null) {
                title = "";
            }
            MacroExpander expander = this.replacer;
            Uri uri = bookmark.getUri();
            // A bookmark without a URI is expanded from null and so ends up with an empty URL.
            String url = expander.expand(uri != null ? uri.toString() : null);
            if (url == null) {
                url = "";
            }
            if (title.length() > 0 && url.length() > 0) {
                destination.add(bookmark);
            }
        }

        return CollectionsKt.toList(destination);
    }

    public final String toJsonString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        List bookmarks = this.getBookmarks();
        Iterator iterator = bookmarks.iterator();

        while(iterator.hasNext()) {
            Bookmark b = (Bookmark) iterator.next();
            String url = this.replacer.expand(b.getUri().toString());
            String title = this.replacer.expand(b.getTitle());
            if (title.length() > 0) {
                if (url.length() > 0) {
                    // Each entry gets a trailing comma, e.g. two entries give [{"name":"A",
                    // "url":"u1"},{"name":"B", "url":"u2"},] before the last comma is cut.
                    builder.append("{\"name\":\"" + escapeJson(title) + "\", \"url\":\"" + escapeJson(url) + "\"},");
                }
            }
        }

        String json;
        // Drop the trailing comma after the last entry
        if (!"[".equals(builder.toString())) {
            // The check against "[" keeps the opening bracket when no entry was written, so the
            // result is "[]".
            builder.setLength(builder.length() - 1);
        }

        builder.append(']');
        json = builder.toString();
        LOGGER6.debug("[AfwChromeRestrictionsStorage][putBookmarks] Managed Bookmarks: {}", json);
        return json;
    }

    // Escapes backslashes and quotes so a value stays inside its JSON string
    private static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Inject
    public ChromeBookmarkStorage(SettingsStorage storage, MacroExpander replacer) {
        super(storage);
        this.replacer = replacer;
    }

    static {
        LOGGER6 = LoggerFactory.getLogger(ChromeBookmarkStorage.class);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
