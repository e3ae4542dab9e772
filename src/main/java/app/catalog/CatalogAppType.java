/*
 * Maps catalog app type strings to enum constants, with DEFAULT (the empty string) as the
 * fallback. A static map from each constant's value to the constant is built once during class
 * initialization. fromValue and fromString look strings up in that map.
 */
package app.catalog;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public enum CatalogAppType {
    SOTI_ONE("AndroidSotiOneApp"),
    DEFAULT("");

    private final String value;

    CatalogAppType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public final CatalogAppType fromValue(String str) {
            Intrinsics.checkNotNullParameter(str, "str");
            // The lookup is exact and case-sensitive. Any unknown string, including one that
            // differs only in case, returns DEFAULT, and so does the empty string.
            CatalogAppType catalogAppType = valueMap.get(str);
            return catalogAppType == null ? DEFAULT : catalogAppType;
        }
    }

    public static CatalogAppType fromString(String str) {
        return Companion.fromValue(str);
    }

    private static final EnumEntries<CatalogAppType> ENTRIES = EnumEntriesKt.enumEntries(values());

    private static final Map<String, CatalogAppType> valueMap;

    static {
        // ENTRIES is declared above this block, so it is already initialized when getEntries is
        // called here.
        EnumEntries<CatalogAppType> entries = getEntries();
        // The capacity is derived from the entry count and kept at no less than 16. For the two
        // entries the computed value falls below 16, so 16 is used.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10)), 16);
        Map<String, CatalogAppType> map = new LinkedHashMap<>(capacity);
        for (CatalogAppType type : entries) {
            map.put(type.value, type);
        }
        valueMap = map;
    }

    public static EnumEntries<CatalogAppType> getEntries() {
        return ENTRIES;
    }
}
