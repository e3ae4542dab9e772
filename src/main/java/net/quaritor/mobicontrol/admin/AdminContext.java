package net.quaritor.mobicontrol.admin;

import com.google.inject.ImplementedBy;

/**
 * The agent's view of its device admin: whether it is active, as last reported by the device
 * admin receiver, and running work that needs it.
 */
@ImplementedBy(DeviceAdminContext.class)
public interface AdminContext {

    boolean isAdminActive();

    /**
     * Called when the device admin receiver reports the admin enabled.
     */
    void activateAdmin();

    /**
     * Called when the device admin receiver reports the admin disabled.
     */
    void deactivateAdmin();

    /**
     * True when the agent activated the admin itself, without asking the user; the receiver clears
     * it once it has handled that activation.
     */
    boolean isSilentlyActivated();

    void setSilentlyActivated(boolean silentlyActivated);

    /**
     * Runs the work when the admin is active; otherwise gives the work's default result.
     */
    <T, E extends Throwable> T execute(BaseAdminRunnableWithResult<T, E> runnable) throws E;
}
