/*
 * Decides whether a catalog entry passes a set of category flags and a text search. Each flag bit
 * enables one predicate on the entry. The enabled predicates are OR-ed, so one match is enough,
 * and the result is then AND-ed with matchesSearch on the current search text. Flags of zero turn
 * category filtering off.
 */
package app.catalog;

public class AppFilter {
    /**
     * Sum of all seven flag bits: 1+2+4+8+16+32+64.
     */
    public static final int FILTER_ALL = 127;
    public static final int FILTER_FREE = 4;
    public static final int FILTER_INSTALLED = 32;
    public static final int FILTER_NEW = 1;
    public static final int FILTER_NONE = 0;
    public static final int FILTER_NOT_INSTALLED = 16;
    public static final int FILTER_PAID = 8;
    public static final int FILTER_UPGRADE_AVAILABLE = 64;
    public static final int FILTER_VISIBLE = 2;
    private int filterFlags;
    private String searchText = "";

    public AppFilter(final int flags) {
        this.filterFlags = flags;
    }

    private boolean isUnfiltered() {
        return filterFlags == FILTER_NONE;
    }

    public boolean matches(final AppCatalogEntry app) {

        // FILTER_VISIBLE tests isPreinstalled. With flags 36 (FREE plus INSTALLED), a free entry
        // that is not installed still passes.
        return (isUnfiltered()
                || ((filterFlags & FILTER_FREE) != 0 && app.hasNoRating())
                || ((filterFlags & FILTER_VISIBLE) != 0 && app.isPreinstalled())
                || ((filterFlags & FILTER_NEW) != 0 && app.isNewEntry())
                || ((filterFlags & FILTER_PAID) != 0 && !app.hasNoRating())
                || ((filterFlags & FILTER_NOT_INSTALLED) != 0 && app.isNotInstalled())
                || ((filterFlags & FILTER_INSTALLED) != 0 && app.isInstalled())
                || ((filterFlags & FILTER_UPGRADE_AVAILABLE) != 0 && app.isUpgradeAvailable())
        ) && app.matchesSearch(searchText);
    }

    /**
     * The term must be non-null, since matches lowercases it.
     */
    public void setSearchText(final String term) {
        searchText = term;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setFilterFlags(final int flags) {
        filterFlags = flags;
    }
}
