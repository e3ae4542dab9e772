package app.content;

import java.util.Comparator;

/**
 * The orders the content library lists its items in (written from its callers; the stored sort
 * flag is the ordinal, its id, and the settings screen's rows follow this order): folders first,
 * then by name, modification date, size or type (the file name's extension), each ascending.
 */
public enum SortField implements Comparator<ContentItem> {
    SORT_BY_NAME {
        @Override
        int compareFiles(final ContentItem a, final ContentItem b) {
            return compareNames(a, b);
        }
    },
    SORT_BY_DATE {
        @Override
        int compareFiles(final ContentItem a, final ContentItem b) {
            return Long.compare(a.getLastModified(), b.getLastModified());
        }
    },
    SORT_BY_SIZE {
        @Override
        int compareFiles(final ContentItem a, final ContentItem b) {
            return Long.compare(a.getFileSize(), b.getFileSize());
        }
    },
    SORT_BY_TYPE {
        @Override
        int compareFiles(final ContentItem a, final ContentItem b) {
            return extension(a).compareToIgnoreCase(extension(b));
        }
    };

    abstract int compareFiles(ContentItem a, ContentItem b);

    public int getID() {
        return ordinal();
    }

    @Override
    public int compare(final ContentItem a, final ContentItem b) {
        if (a.isFolder() != b.isFolder()) {
            return a.isFolder() ? -1 : 1;
        }
        final int result = compareFiles(a, b);
        return result != 0 ? result : compareNames(a, b);
    }

    static int compareNames(final ContentItem a, final ContentItem b) {
        return String.CASE_INSENSITIVE_ORDER.compare(nullToEmpty(a.getName()), nullToEmpty(b.getName()));
    }

    static String extension(final ContentItem item) {
        final String name = nullToEmpty(item.getFileName());
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private static String nullToEmpty(final String text) {
        return text == null ? "" : text;
    }
}
