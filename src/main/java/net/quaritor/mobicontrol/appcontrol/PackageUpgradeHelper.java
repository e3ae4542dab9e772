/*
 * Compares two version strings and returns a negative, zero or positive value in the manner of
 * compareTo. compareVersions tries four steps in order: a shortcut that returns 0 for a null side
 * or a first version of "Varies with device" (any case); semantic-version parsing; a numeric
 * comparison of dot-separated parts after other characters are stripped; and plain string
 * comparison.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.util2.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.github.zafarkhaja.semver.Version;

public final class PackageUpgradeHelper {
    public static final String VARIES_WITH_DEVICE = "Varies with device";

    private static final String REGEX_DOT = "\\.";
    private static final String REGEX_NON_DIGIT = "[^\\d]+";
    private static final String REGEX_NON_DIGIT_AND_DOT = "[^\\d\\.]+";
    private static final String EMPTY = "";

    private PackageUpgradeHelper() {
    }

    public static int compareVersions(String version1, String version2) {
        if (isAnExceptionCase(version1, version2)) {
            return 0;
        }

        Optional<Version> first = Version.tryParse(version1);
        Optional<Version> second = Version.tryParse(version2);

        if (first.isPresent() && second.isPresent()) {
            // Build metadata is ignored, so "1.2.0+a" and "1.2.0+b" compare equal.
            return first.get().compareToIgnoreBuildMetadata(second.get());
        }

        // Both sides need at least one digit. Stripping turns "v2.10-beta" into "2.10".
        if (hasDigitalVersion(version1) && hasDigitalVersion(version2)) {
            String versionStr1 = removeNonDigitAndDotCharacters(version1);
            String versionStr2 = removeNonDigitAndDotCharacters(version2);

            return compareVersionsDigits(versionStr1, versionStr2);
        }

        // Used when a side has no digit at all: "beta" compared with "alpha" gives a positive
        // result.
        return version1.compareTo(version2);
    }

    private static int compareVersionsDigits(String version1, String version2) {
        List<Integer> v1List = convertToIntArray(version1);
        List<Integer> v2List = convertToIntArray(version2);

        // Parts are compared as numbers, so "2.10" is greater than "2.9" because 10 > 9, which
        // string order would get wrong.
        for (int i = 0, l = v1List.size(); i < l && i < v2List.size(); ++i) {
            if (!v1List.get(i).equals(v2List.get(i))) {
                return v1List.get(i) > v2List.get(i) ? 1 : -1;
            }
        }

        if (v1List.size() == v2List.size()) {
            return 0;
        }

        // When the shared prefix is equal, the longer list wins: "1.2.0" is greater than "1.2".
        return v1List.size() > v2List.size() ? 1 : -1;
    }

    static List<Integer> convertToIntArray(final String versionStr) {
        final List<Integer> versions = new ArrayList<>();
        for (String ver : versionStr.trim().split(REGEX_DOT)) {
            final com.google.common.base.Optional<Integer> versionNumber = ParseUtils.parseInt(ver);
            // A segment for which parseInt gives no value is skipped, not counted as 0, so the
            // list gets shorter.
            if (versionNumber.isPresent()) {
                versions.add(versionNumber.get());
            }
        }

        return versions;
    }

    static boolean hasDigitalVersion(final String versionStr) {
        final String firstClearStr = versionStr.replaceAll(REGEX_NON_DIGIT, EMPTY);
        return firstClearStr.length() > 0;
    }

    static boolean isAnExceptionCase(String version1, String version2) {
        return version2 == null || version1 == null || VARIES_WITH_DEVICE.equalsIgnoreCase(version1);
    }

    private static String removeNonDigitAndDotCharacters(String version) {
        return version.replaceAll(REGEX_NON_DIGIT_AND_DOT, EMPTY);
    }
}
