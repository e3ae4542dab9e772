package afw.provisioning;

/**
 * Where a Managed Google Play account creation stands: not started (or reset), running, ended
 * with the account added, or ended with an error.
 */
public enum ProvisioningProgress {
    UNKNOWN,
    INPROGRESS,
    DONE,
    ERROR;

    public boolean inProgress() {
        return this == INPROGRESS;
    }

    public boolean isDone() {
        return this == DONE;
    }
}
