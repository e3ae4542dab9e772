package app.content;

import java.util.Comparator;

/**
 * The content library's orders descending (written from its callers): the same fields, in the
 * same order, as {@link SortField}, folders still first.
 */
public enum ReverseSortField implements Comparator<ContentItem> {
    SORT_BY_NAME(SortField.SORT_BY_NAME),
    SORT_BY_DATE(SortField.SORT_BY_DATE),
    SORT_BY_SIZE(SortField.SORT_BY_SIZE),
    SORT_BY_TYPE(SortField.SORT_BY_TYPE);

    private final SortField ascending;

    ReverseSortField(final SortField ascending) {
        this.ascending = ascending;
    }

    public int getID() {
        return ordinal();
    }

    @Override
    public int compare(final ContentItem a, final ContentItem b) {
        if (a.isFolder() != b.isFolder()) {
            return a.isFolder() ? -1 : 1;
        }
        return ascending.compare(b, a);
    }
}
