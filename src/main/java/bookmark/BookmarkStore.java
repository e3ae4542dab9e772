package bookmark;

import java.util.List;

/**
 * Browser-side bookmark operations. The list returned by addBookmarks is what WebBookmarkPolicy
 * saves as the state to remove next time.
 */
public interface BookmarkStore {

    /**
     * Adds list of bookmarks to default browser.
     *
     * @param bookmarks list of bookmarks to add.
     * @return List of bookmarks for which operation was successful.
     */
    List<Bookmark> addBookmarks(final List<Bookmark> bookmarks);

    /**
     * Removes existing in storage list of bookmarks in default browser.
     *
     * @param bookmarks list of bookmarks to remove
     */
    void removeBookmarks(final List<Bookmark> bookmarks);

}
