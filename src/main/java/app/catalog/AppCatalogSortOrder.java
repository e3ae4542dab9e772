package app.catalog;

import java.util.Comparator;

/**
 * The orders of catalog entries: by shown name (ignoring case, the way the list shows them), by
 * priority (a smaller AppPriority first) and by policy timestamp (older first). The screen's sort
 * setting indexes these constants.
 */
public enum AppCatalogSortOrder implements Comparator<AppCatalogEntry> {
    SORT_BY_NAME {
        @Override
        public int compare(AppCatalogEntry first, AppCatalogEntry second) {
            return String.CASE_INSENSITIVE_ORDER.compare(first.getBundleId(), second.getBundleId());
        }
    },
    SORT_BY_PRIORITY {
        @Override
        public int compare(AppCatalogEntry first, AppCatalogEntry second) {
            return Integer.compare(first.getPriority(), second.getPriority());
        }
    },
    SORT_BY_TIMESTAMP {
        @Override
        public int compare(AppCatalogEntry first, AppCatalogEntry second) {
            return Long.compare(first.getTimestamp(), second.getTimestamp());
        }
    }
}
