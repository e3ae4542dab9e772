package app.catalog;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CatalogAppType {
    SOTI_ONE("AndroidSotiOneApp"),
    /**
     * The empty value maps to DEFAULT, which is also the result for any value that is not known.
     */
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
            ii.t_2.f(str, "str");
            // Lookup is an exact, case-sensitive key match, and an unknown value gives DEFAULT
            // instead of null.
            CatalogAppType catalogAppType = valueMap.get(str);
            return catalogAppType == null ? DEFAULT : catalogAppType;
        }
    }

    public static CatalogAppType fromString(String str) {
        return Companion.fromValue(str);
    }

    /**
     * Must be declared before the static block, because static initialisation runs in textual
     * order and the block reads it through getEntries.
     */
    private static final zh.a_2<CatalogAppType> ENTRIES = zh.b_2.a(values());

    private static final Map<String, CatalogAppType> valueMap;

    static {
        zh.a_2<CatalogAppType> entries = getEntries();
        int capacity = oi.g_2.b(rh.m0_2.e(rh.q_2.w(entries, 10)), 16);
        Map<String, CatalogAppType> map = new LinkedHashMap<>(capacity);
        for (CatalogAppType type : entries) {
            // Keyed by value. If two constants shared a value, the later one would replace the
            // earlier.
            map.put(type.value, type);
        }
        valueMap = map;
    }

    public static zh.a_2<CatalogAppType> getEntries() {
        return ENTRIES;
    }
}
