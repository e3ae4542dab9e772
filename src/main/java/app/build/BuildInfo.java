package app.build;

import android.os.Build;

/**
 * The device's firmware build, as the e-mail user name fix reads it.
 */
public final class BuildInfo {
    private static final int DATE_CODE_LENGTH = 3;

    private BuildInfo() {
    }

    /**
     * The build's date code: the last three characters of the incremental build version (on the
     * devices the user name fix lists, e.g. I9300XXALH1 gives LH1: year letter, month letter,
     * revision). A shorter version is returned whole, an absent one as "".
     */
    public static String getBuildDateCode() {
        final String incremental = Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
        return incremental.length() <= DATE_CODE_LENGTH
                ? incremental : incremental.substring(incremental.length() - DATE_CODE_LENGTH);
    }
}
