package app.prefs;

import net.quaritor.mobicontrol.core.R;

/**
 * The string resources of the Google managed account's pending action.
 */
public final class StringResourceIds {
    public static final int GOOGLE_ACCOUNT_TITLE = R.string.google_account_title;
    public static final int GOOGLE_ACCOUNT_DESCRIPTION = R.string.google_account_description;
    // afw.provisioning.WorkProfilePendingAction's title and description.
    public static final int WORK_PROFILE_TITLE = R.string.work_profile_title;
    public static final int WORK_PROFILE_DESCRIPTION = R.string.work_profile_description;

    private StringResourceIds() {
    }
}
