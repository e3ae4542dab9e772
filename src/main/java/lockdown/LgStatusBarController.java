/*
 * Lockdown listener that stops the status bar from expanding, through the device management
 * manager, when the lock screen is shown, and allows expansion again when lockdown ends. Both
 * calls pass the injected admin component. The settings store, toggle and voice dialer feature go
 * to the superclass.
 */
package lockdown;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.restrictions2.VoiceDialerFeatureBase;

public class LgStatusBarController extends VoiceDialerFeatureController {

    private final ComponentName adminComponent;
    private final LGMDMManager galbeRiaManager;

    @Inject
    LgStatusBarController(LockdownSettingsStore lockdownService,
                          KioskToggle toggle,
                          VoiceDialerFeatureBase featureController,
                          @Admin ComponentName adminComponent,
                          LGMDMManager galbeRiaManager) {
        super(lockdownService, toggle, featureController);

        this.adminComponent = adminComponent;
        this.galbeRiaManager = galbeRiaManager;
    }

    @Override
    public void onLockdownEnd() {
        // true reopens expansion; showLockScreen passes false for the same setting.
        galbeRiaManager.setAllowStatusBarExpansion(this.adminComponent, true);
    }

    @Override
    protected void showLockScreen() {
        galbeRiaManager.setAllowStatusBarExpansion(this.adminComponent, false);
    }
}
