/*
 * Decides whether one dotted version string is newer than another by parsing both with
 * DsVersionParser and comparing major, then minor, then patch. It moves to the next part only on a
 * tie. Null, empty or unparsable input on either side yields false rather than an error.
 */
package app.setup;

import com.google.common.base.Optional;

import app.util2.StringUtils;

public final class VersionComparator {

    private static final int MAJOR_INDEX = 0;
    private static final int MINOR_INDEX = 1;
    private static final int PATCH_INDEX = 2;

    private VersionComparator() {
    }

    /**
     * <p>
     * Returns true if the candidate version is newer than the current one, comparing major, minor
     * and patch parts in turn.
     * @param currentVersion version string e.g. "2.5" or "2.5.1"
     * @param candidateVersion version string which we want to compare to current.
     */
    public static boolean isNewerVersion(final String currentVersion,
                                         final String candidateVersion) {
        if (StringUtils.isNullOrEmpty(currentVersion) || StringUtils.isNullOrEmpty(candidateVersion)) {
            return false;
        }

        final Optional<Integer[]> currentVersionParts = DsVersionParser.parseVersion(currentVersion);
        final Optional<Integer[]> candidateVersionParts = DsVersionParser.parseVersion(candidateVersion);

        if (currentVersionParts.isPresent() && candidateVersionParts.isPresent()) {
            return isNewerMajorVersion(currentVersionParts.get(), candidateVersionParts.get());
        }

        return false;
    }

    private static boolean isNewerMajorVersion(Integer[] currentVersionParts, Integer[] candidateVersionParts) {
        if (candidateVersionParts[MAJOR_INDEX] > currentVersionParts[MAJOR_INDEX]) {
            return true;
        }
        // Uses equals because == on Integer objects compares references, which fails for values
        // outside the small boxed cache. For equal majors, current "2.5" and candidate "2.6" reach
        // the minor check and return true.
        if (candidateVersionParts[MAJOR_INDEX].equals(currentVersionParts[MAJOR_INDEX])) {
            return isNewerMinorVersion(currentVersionParts, candidateVersionParts);
        }
        // A lower candidate major returns false without looking at minor or patch, so candidate
        // "2.9" against current "3.0" is not newer.
        return false;
    }

    private static boolean isNewerMinorVersion(Integer[] currentVersionParts, Integer[] candidateVersionParts) {
        if (candidateVersionParts[MINOR_INDEX] > currentVersionParts[MINOR_INDEX]) {
            return true;
        }
        if (candidateVersionParts[MINOR_INDEX].equals(currentVersionParts[MINOR_INDEX])) {
            return isNewerPatchVersion(currentVersionParts, candidateVersionParts);
        }
        return false;
    }

    private static boolean isNewerPatchVersion(Integer[] currentVersionParts, Integer[] candidateVersionParts) {
        // A missing patch on either side counts as not newer, so candidate "2.5.1" against current
        // "2.5" returns false; equal patches return false as well.
        if (candidateVersionParts[PATCH_INDEX] != null
                && currentVersionParts[PATCH_INDEX] != null
                && candidateVersionParts[PATCH_INDEX] > currentVersionParts[PATCH_INDEX]) {
            return true;
        }
        return false;
    }
}
