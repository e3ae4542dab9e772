// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.browser;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Bookmarks added here are kept by address and title. */
public class BrowserPolicy {

    private final Set<String> bookmarks = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public boolean addWebBookmarkBitmap(Uri uri, String title, Bitmap icon) {
        bookmarks.add(uri + "|" + title);
        return true;
    }

    public boolean deleteWebBookmark(Uri uri, String title) {
        return bookmarks.remove(uri + "|" + title);
    }
}
