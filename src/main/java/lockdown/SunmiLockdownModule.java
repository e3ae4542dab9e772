/*
 * Lockdown helper module for Sunmi devices that binds ScreenStateCoverHandler as a singleton in
 * its status bar processor step.
 */
package lockdown;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.Vendor2;
import com.google.inject.Singleton;

@ModuleMarker
@DetectorGroup({Vendor2.SUNMI})
@ModuleId("lockdown-helper")
public final class SunmiLockdownModule extends LockdownHelperModule3 {

    @Override
    protected void bindGenericStatusBarProcessor() {
        bind(ScreenStateCoverHandler.class).in(Singleton.class);
    }
}
