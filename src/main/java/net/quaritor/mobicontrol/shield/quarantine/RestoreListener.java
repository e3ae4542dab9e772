package net.quaritor.mobicontrol.shield.quarantine;

/**
 * Follows one item out of the quarantine; for an application it also does the install.
 */
public interface RestoreListener {
    void onRestoreStart();

    void onRestoreProgressUpdate();

    void onRestoreComplete(QuarantinedFile quarantinedFile);

    /** The exception is null when the step failed without one. */
    void onRestoreFailure(QuarantinedItem quarantinedItem, Exception exception);

    void installApp(String apkPath);
}
