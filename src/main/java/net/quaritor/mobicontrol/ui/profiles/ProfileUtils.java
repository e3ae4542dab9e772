/*
 * Maps a profile status to Android color and string resource ids for display, falling back to a
 * grey text color or the unknown-status string for statuses with no entry.
 */
package net.quaritor.mobicontrol.ui.profiles;

import util.MapFactory;

import java.util.Map;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.services.profile.data.ProfileStatus;

/**
 * Utility class for managing profile data.
 *
 */
public final class ProfileUtils {
    /**
     * Only four statuses have a color; every other status, including the pending and
     * removal-failed states, gets the grey fallback.
     */
    private static final Map<ProfileStatus, Integer> STATUS_COLOR = MapFactory.fromPairs(
            ProfileStatus.INSTALLED, R.color.details_secondary_good,
            ProfileStatus.INSTALLED_PARTIALLY, R.color.profiles_partially_installed,
            ProfileStatus.INSTALL_FAILED, R.color.details_secondary_bad,
            ProfileStatus.ADMINISTRATIVELY_REMOVED, R.color.details_secondary_bad);

    /**
     * Eleven statuses have text; any other value falls back to the unknown-status string.
     */
    private static final Map<ProfileStatus, Integer> STATUS_TEXT = MapFactory.fromPairs(
            ProfileStatus.UNKNOWN, R.string.profile_status_unknown,
            ProfileStatus.INSTALL_PENDING, R.string.profile_pending_install,
            ProfileStatus.INSTALL_FAILED, R.string.profile_status_install_failed,
            ProfileStatus.INSTALLED, R.string.profile_status_installed,
            ProfileStatus.INSTALLED_PARTIALLY, R.string.profile_partially_installed,
            ProfileStatus.REMOVAL_PENDING, R.string.profile_status_removal_pending,
            ProfileStatus.REMOVAL_FAILED, R.string.profile_status_removal_failed,
            ProfileStatus.NOT_INSTALLED, R.string.profile_status_not_installed,
            ProfileStatus.ADMINISTRATIVELY_REMOVED, R.string.profile_status_admin_removed,
            ProfileStatus.INSTALLATION_DISABLED, R.string.profile_status_install_disabled,
            ProfileStatus.INSTALLATION_DEPLOYMENT_STOPPED, R.string.profile_status_install_deployment_stopped);

    /**
     * Private constructor, so the class is never instantiated and offers only its static lookups.
     */
    private ProfileUtils() {
    }

    /**
     * Gets color associated with given profile status.
     *
     * @param profileStatus the profile status
     * @return color id
     */
    public static int getColorForStatus(final ProfileStatus profileStatus) {
        // Checking containsKey first avoids unboxing the null that get returns for an absent key.
        if (STATUS_COLOR.containsKey(profileStatus)) {
            return STATUS_COLOR.get(profileStatus);
        } else {
            return R.color.secondary_grey_text_color;
        }
    }

    /**
     * Gets status text id associated with the profile status.
     *
     * @param profileStatus the profile status
     * @return text
     */
    public static int getTextForStatus(final ProfileStatus profileStatus) {
        // Same guard as getColorForStatus; UNKNOWN and any status without an entry both yield
        // profile_status_unknown.
        if (STATUS_TEXT.containsKey(profileStatus)) {
            return STATUS_TEXT.get(profileStatus);
        } else {
            return R.string.profile_status_unknown;
        }

    }
}
