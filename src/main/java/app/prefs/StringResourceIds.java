package app.prefs;

import net.quaritor.mobicontrol.core.R;

/**
 * The string resources of the Google managed account's pending action.
 */
public final class StringResourceIds {
    public static final int GOOGLE_ACCOUNT_TITLE = R.string.google_account_title;
    public static final int GOOGLE_ACCOUNT_DESCRIPTION = R.string.google_account_description;

    private StringResourceIds() {
    }
}
