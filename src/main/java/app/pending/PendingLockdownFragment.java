/*
 * Shows the usage-access dialog when lockdown is on and both local soft and hard blocking are off;
 * in every other case it falls back to the inherited settings action.
 */
package app.pending;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class PendingLockdownFragment extends UsageAccessSettingsAction {
    @Inject
    LockdownSettingsStore lockdownManager;

    @Inject
    UsageAccessPendingFragment pendingDialog;

    @Override
    protected void executePendingAction() {

        if (lockdownManager.isLockdownEnabled() && !lockdownManager.isLocalSamsungSoftBlockingEnabled()
                && lockdownManager.isLocalHardBlockingDisabled()) {
            pendingDialog.activate(this.getParentFragmentManager(), null);
        } else {
            super.executePendingAction();
        }
    }
}
