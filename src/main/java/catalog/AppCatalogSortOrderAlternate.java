package catalog;

import java.util.Comparator;

import app.catalog.AppCatalogEntry;
import app.catalog.AppCatalogSortOrder;

/**
 * The app catalog's orders descending (written from its caller, the app catalog pane's view
 * model, which takes it when the stored sort order is not ascending): the same fields, in the
 * same order, as {@link AppCatalogSortOrder}.
 */
public enum AppCatalogSortOrderAlternate implements Comparator<AppCatalogEntry> {
    SORT_BY_NAME(AppCatalogSortOrder.SORT_BY_NAME),
    SORT_BY_PRIORITY(AppCatalogSortOrder.SORT_BY_PRIORITY),
    SORT_BY_TIMESTAMP(AppCatalogSortOrder.SORT_BY_TIMESTAMP);

    private final AppCatalogSortOrder ascending;

    AppCatalogSortOrderAlternate(final AppCatalogSortOrder ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(final AppCatalogEntry first, final AppCatalogEntry second) {
        return ascending.compare(second, first);
    }
}
