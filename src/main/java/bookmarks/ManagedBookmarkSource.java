/*
 * A bookmark store that delegates to the browser policy applier. Adding applies the policy and
 * returns the valid bookmarks from the given list. Removing ignores its list and applies the
 * policy with the Chrome bookmark storage excluded.
 */
package bookmarks;

import com.google.inject.Inject;

import app.browser2.BrowserPolicyApplier;

import bookmark.Bookmark;
import bookmark.BookmarkStore;

import java.util.List;

public class ManagedBookmarkSource implements BookmarkStore {

    static final String MANAGED_BOOKMARKS_KEY = "ManagedBookmarks";

    private final BrowserPolicyApplier source;
    private final ChromeBookmarkStorage bookmarks;

    @Inject
    public ManagedBookmarkSource(BrowserPolicyApplier source, ChromeBookmarkStorage bookmarks) {
        this.source = source;
        this.bookmarks = bookmarks;
    }

    @Override
    public List<Bookmark> addBookmarks(List<Bookmark> list) {
        source.apply();
        return bookmarks.filterValidBookmarks(list);
    }

    @Override
    public void removeBookmarks(List<Bookmark> list) {
        source.applyExcept(bookmarks);
    }
}
