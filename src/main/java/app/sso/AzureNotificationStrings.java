package app.sso;

import net.quaritor.mobicontrol.core.R;

/**
 * Strings of the Azure sign-in error notification (id 553876, shared with the shared device tasks).
 */
final class AzureNotificationStrings {

    static final int TITLE = R.string.azure_sso_error_notification_title;

    private AzureNotificationStrings() {
    }
}
