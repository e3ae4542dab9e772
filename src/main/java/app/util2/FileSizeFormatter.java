/*
 * Turns a byte count into localized text: formatLocalized picks a unit from StorageUnit and keeps
 * up to two decimals, while formatSize uses fixed 1024-based thresholds and whole numbers.
 */
package app.util2;

import java.text.DecimalFormat;

import strings.StringKey;
import strings.StringRetriever;

public final class FileSizeFormatter {
    private static final long KILOBYTE = 1024L;
    private static final long MEGABYTE = 1048576L;

    private FileSizeFormatter() {
    }

    /**
     * Takes the first unit, in declaration order, whose upper boundary is not below the size; if
     * none fits, BYTES is used.
     */
    private static StorageUnit unitFor(long size) {
        for(StorageUnit unit : StorageUnit.values()) {
            if (size <= unit.getUpperBoundary()) {
                return unit;
            }
        }

        return StorageUnit.BYTES;
    }

    public static String formatLocalized(StringRetriever translate, long size) {
        StorageUnit unit = unitFor(size);
        return String.format("%s %s", new DecimalFormat("#.##").format((double)size / unit.getDivisor()), translate.get(unit.getSystemString()));
    }

    public static String formatSize(StringRetriever translate, long fileSize) {
        if (fileSize < KILOBYTE) {
            return String.format("%s %s", fileSize, translate.get(StringKey.BYTES));
        }
        else if (fileSize < MEGABYTE) {
            // Integer division truncates, so 1536 bytes prints as 1 with the KB label.
            return String.format("%s %s", fileSize / KILOBYTE, translate.get(StringKey.KB));
        }
        return String.format("%s %s", fileSize / MEGABYTE, translate.get(StringKey.MB));
    }
}
