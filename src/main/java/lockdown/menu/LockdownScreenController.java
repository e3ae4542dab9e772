/*
 * Switches the kiosk toggle when lockdown starts or ends. On start it enables the toggle only if
 * the lockdown settings disable status bar expansion, and disables it otherwise. On end it
 * disables it. The show and hide hooks are protected, so subclasses can change what each state
 * does.
 */
package lockdown.menu;

import com.google.inject.Inject;

import lockdown.KioskToggle;
import lockdown.LockdownListener;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class LockdownScreenController implements LockdownListener {

    private final LockdownSettingsStore lockdownManager;
    private final KioskToggle handler;

    @Inject
    protected LockdownScreenController(LockdownSettingsStore lockdownManager, KioskToggle handler) {
        this.lockdownManager = lockdownManager;
        this.handler = handler;
    }

    @Override
    public void onLockdownStart() {
        if (lockdownManager.isStatusBarExpansionDisabled()) {
            showLockScreen();
        } else {
            hideLockScreen();
        }
    }

    @Override
    public void onLockdownEnd() {
        hideLockScreen();
    }

    protected void showLockScreen() {
        handler.enable();
    }

    public LockdownSettingsStore getLockdownManager() {
        return lockdownManager;
    }

    protected void hideLockScreen() {
        handler.disable();
    }
}
