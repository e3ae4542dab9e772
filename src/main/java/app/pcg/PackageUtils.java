package app.pcg;

import packager.PackageDescriptor;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Package utility methods
 *
 */
public final class PackageUtils {
    /** Temporary packages are identified by negative identifiers */
    private static AtomicLong temporaryIds = new AtomicLong(-1L);

    private PackageUtils() {
    }

    /**
     * @return next unique temporary package identifier
     */
    public static Long nextTemporaryId() {
        return temporaryIds.decrementAndGet();
    }

    /**
     * @param pkg package
     * @return true if package is temporary
     */
    public static boolean isTemporary (PackageDescriptor pkg) {
        return pkg.getId() < 0L;
    }

    /**
     * Replaces backslashes with the platform file separator.
     */
    static String normalizeSeparators(String text) {
        return text.replaceAll("\\\\", File.separator);
    }

}
