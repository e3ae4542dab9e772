/*
 * Maps each audit category to a fixed external name and finds a category from such a name.
 * fromCategoryName delegates to the CategoryLookup companion. The companion scans the cached
 * entries in declaration order and returns the first exact match, or null.
 */
package audit;

import java.util.Iterator;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum AuditCategory {
    CRITICAL("Critical"),
    OPERATIONAL_EVENTS("OperationalEvents"),
    APPLICATION_EVENTS("ApplicationEvents"),
    CONFIGURATIONS("Configurations"),
    ADMIN_ACTIONS("AdminActions"),
    DEVICE_USER_ACTIONS("DeviceUserActions");

    /**
     * Built once from values(), so the lookup iterates a cached list instead of cloning the array
     * on each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final CategoryLookup Companion = new CategoryLookup(null);
    /**
     * Exact string used for matching in findByCategoryName; the six names are distinct, so at most
     * one constant can match.
     */
    private final String categoryName;

    private AuditCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    public static final AuditCategory fromCategoryName(String categoryName) {
        return Companion.findByCategoryName(categoryName);
    }

    public static EnumEntries<AuditCategory> getEntries() {
        return $ENTRIES;
    }

    public final String getCategoryName() {
        return this.categoryName;
    }

    public static final class CategoryLookup {

        public CategoryLookup(DefaultConstructorMarker marker) {
            this();
        }

        private CategoryLookup() {
        }

        /**
         * Returns the category with the given name, or null if there is none.
         */
        public final AuditCategory findByCategoryName(String category) {
            Object match;
            // A null name throws here rather than yielding null.
            Intrinsics.checkNotNullParameter(category, "categoryName");
            Iterator<AuditCategory> it = AuditCategory.getEntries().iterator();
            while (true) {
                if (it.hasNext()) {
                    AuditCategory next = it.next();
                    // Equality is case-sensitive: "Critical" gives CRITICAL, while "critical" or
                    // "CRITICAL" gives null.
                    if (Intrinsics.areEqual(next.getCategoryName(), category)) {
                        match = next;
                        break;
                    }
                } else {
                    match = null;
                    break;
                }
            }
            return (AuditCategory) match;
        }

    }

}
