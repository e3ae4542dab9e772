package bookmark;

import android.net.Uri;

import java.util.Objects;

/**
 * A web bookmark of the WebBookmark payload: its address, title and icon.
 */
public final class Bookmark {
    private final Uri uri;
    private final String title;
    private final String icon;

    public Bookmark(Uri uri, String title, String icon) {
        this.uri = uri;
        this.title = title;
        this.icon = icon;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Bookmark)) {
            return false;
        }
        Bookmark bookmark = (Bookmark) other;
        return Objects.equals(uri, bookmark.uri) && Objects.equals(title, bookmark.title)
                && Objects.equals(icon, bookmark.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, title, icon);
    }

    @Override
    public String toString() {
        return "Bookmark{" + uri + ", " + title + "}";
    }
}
