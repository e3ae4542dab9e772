/*
 * Finds which of eight supported value kinds an object belongs to, starting from a chosen position
 * in that list.
 */
package app.util2;

import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public final class ObjectTypes {

    /**
     * Checks the value against the supported types starting at the given index.
     *
     * @return the index of the first matching type, -1 for null, -2 if no type matches
     */
    public static int findParcelTypeIndex(final Object value, int idx) {
        // idx must be 0 to 8 and is checked before the null test, so a bad index throws even for
        // null; 8 goes straight to -2.
        Objects.checkIndex(idx, 9);
        if (value == null) {
            return -1;
        }
        // The cases have no break, so starting at idx tests that type and every later one in
        // order: an Integer gives 2 from idx 0 but -2 from idx 3.
        switch (idx) {
            case 0:
                if (value instanceof String) {
                    return 0;
                }
            case 1:
                if (value instanceof Long) {
                    return 1;
                }
            case 2:
                if (value instanceof Integer) {
                    return 2;
                }
            case 3:
                if (value instanceof Boolean) {
                    return 3;
                }
            case 4:
                if (value instanceof Parcelable) {
                    return 4;
                }
            case 5:
                if (value instanceof Float) {
                    return 5;
                }
            case 6:
                if (value instanceof Double) {
                    return 6;
                }
            case 7:
                if (value instanceof List) {
                    return 7;
                }
            default:
                break;
        }
        return -2;
    }

}
