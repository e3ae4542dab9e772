/*
 * Lists network kinds, each carrying an integer returned by toDsValue; only the two cellular
 * constants make isCellular return true. TEST carries the same value as CELLULAR_LOCAL.
 */
package data.usage;

public enum NetworkType {

    WIFI(32),
    CELLULAR_LOCAL(1048576),
    CELLULAR_ROAMING(1073741824),
    ETHERNET(16),
    UNKNOWN(0),
    TEST(1048576);

    private final int val;


    NetworkType(int ds) {

        this.val = ds;
    }

    public boolean isCellular() {
        return this == CELLULAR_LOCAL || this == CELLULAR_ROAMING;
    }

    public int toDsValue() {
        return val;
    }
}
