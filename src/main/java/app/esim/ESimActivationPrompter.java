package app.esim;

import androidx.fragment.app.FragmentActivity;

/**
 * Asks for confirmation of an activation; the activity argument may be null, and the boolean
 * result is left to implementations.
 */
public interface ESimActivationPrompter {
    boolean showConfirmation(FragmentActivity activityOrNull, String activationCode, boolean switchAfterDownload);
}
