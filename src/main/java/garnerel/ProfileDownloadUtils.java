package garnerel;

import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary;

/**
 * Profile install helpers (written from their caller, the profile details): a profile whose
 * install brings packages makes the agent download them, so the screen follows the download.
 */
public final class ProfileDownloadUtils {

    private ProfileDownloadUtils() {
    }

    public static boolean isDownloadRequired(final DeviceProfileSummary summary) {
        return summary != null && summary.packages != null && summary.packages.devicePackage != null
                && !summary.packages.devicePackage.isEmpty();
    }
}
