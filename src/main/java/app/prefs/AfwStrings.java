package app.prefs;

import net.quaritor.mobicontrol.core.R;

/**
 * The string resources of the Managed Google Play account's pending action and retries.
 */
public final class AfwStrings {
    public static final int mgpa_retry_limit_reached = R.string.mgpa_retry_limit_reached;
    public static final int mgpa_retry_attempt = R.string.mgpa_retry_attempt;
    public static final int google_play_account_title = R.string.google_play_account_title;
    public static final int google_play_account_description = R.string.google_play_account_description;

    private AfwStrings() {
    }
}
