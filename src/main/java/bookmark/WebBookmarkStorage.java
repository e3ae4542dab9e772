/*
 * Stores bookmarks in two settings sections. The "WebBookmark" section holds the configured
 * bookmarks (Count plus indexed Uri, Title and Icon). The "WebBookmark_State" section holds the
 * bookmarks actually added to the browser (Count plus indexed Uri and Title). Both are read by the
 * same routine, and clearAll removes both.
 */
package bookmark;

import android.net.Uri;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebBookmarkStorage extends SectionPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebBookmarkStorage.class);

    private static final String BOOKMARK_KEY = WebBookmarkSettings.KEY;
    /**
     * Resolves to "WebBookmark_State".
     */
    private static final String STATE_KEY = BOOKMARK_KEY + "_State";

    private static final String COUNT_KEY = "Count";
    private static final String URI_KEY = "Uri";
    private static final String TITLE_KEY = "Title";
    private static final String ICON_KEY = "Icon";


    @Inject
    public WebBookmarkStorage(final SettingsStorage storage) {
        super(BOOKMARK_KEY, storage);
    }

    private List<Bookmark> readBookmarks(final String section) {
        // A missing count reads as 0, which gives an empty list.
        int count = storage.get(SettingsKey.of(section, COUNT_KEY)).asInteger().or(0);
        List<Bookmark> bookmarks = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            SettingsKey uriKey = SettingsKey.ofIndexed(section, URI_KEY, i);

            // Entries without a uri are skipped, so the list can be shorter than count; for
            // example, count 3 with uri #1 missing yields entries 0 and 2.
            if (storage.get(uriKey).isNull()) {
                LOGGER.warn("No uri for bookmark #{}", i);
                continue;
            }

            Uri uri = Uri.parse(storage.get(uriKey).asString().get());
            // A missing title or icon becomes an empty string.
            bookmarks.add(new Bookmark(uri,
                    storage.get(SettingsKey.ofIndexed(section, TITLE_KEY, i)).asString().or(""),
                    storage.get(SettingsKey.ofIndexed(section, ICON_KEY, i)).asString().or("")));

        }

        return bookmarks;
    }

    @Override
    public void clearAll() {
        super.clearAll();
        // The state section is dropped as well, so getPendingBookmarks returns an empty list
        // afterwards.
        storage.remove(STATE_KEY);
    }

    //read configured bookmarks
    public List<Bookmark> getBookmarks() {
        return readBookmarks(BOOKMARK_KEY);
    }

    //read bookmarks previously added to the browser
    public List<Bookmark> getPendingBookmarks() {
        return readBookmarks(STATE_KEY);
    }

    //remember bookmarks added to the browser
    public void saveBookmarkState(final List<Bookmark> bookmarks) {
        // The old state is removed first, so no entries from a longer earlier list remain; for
        // example, after 3 saved entries, saving 1 leaves only index 0.
        storage.remove(STATE_KEY);

        // An empty list leaves no state section, which reads back as a count of 0.
        if (!bookmarks.isEmpty()) {
            storage.put(SettingsKey.of(STATE_KEY, COUNT_KEY), StorageValue.ofInt(bookmarks.size()));

            for (int i = 0; i < bookmarks.size(); i++) {
                storage.put(SettingsKey.ofIndexed(STATE_KEY, URI_KEY, i), StorageValue.ofString(bookmarks.get(i).getUri().toString()));
                // Icons are not stored here, so bookmarks read back from the state have an empty
                // icon.
                storage.put(SettingsKey.ofIndexed(STATE_KEY, TITLE_KEY, i), StorageValue.ofString(bookmarks.get(i).getTitle()));
            }

        }
    }
}
