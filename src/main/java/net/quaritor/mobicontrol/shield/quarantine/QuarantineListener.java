package net.quaritor.mobicontrol.shield.quarantine;

import net.quaritor.mobicontrol.shield.antivirus.MalwareApplication;
import net.quaritor.mobicontrol.shield.antivirus.MalwareItem;

/**
 * Follows one item into the quarantine; for an application it also does the uninstall.
 */
public interface QuarantineListener {
    void onQuarantineStart();

    void onQuarantineProgressUpdate();

    void onQuarantineComplete(MalwareItem malwareItem);

    /** The exception is null when the step failed without one. */
    void onQuarantineFailure(MalwareItem malwareItem, Exception exception);

    /** Asks for the application's removal; false when it was not carried out. */
    boolean uninstallApp(MalwareApplication malwareApplication);
}
