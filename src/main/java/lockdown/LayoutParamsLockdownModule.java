/*
 * Guice module for Android O and later that binds the overlay layout factory to
 * LockdownOverlayView as a singleton, so overlays use the TYPE_APPLICATION_OVERLAY window type.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@ModuleId("lockdown-layout-params")
@VersionRange(min = Build.VERSION_CODES.O)
public class LayoutParamsLockdownModule extends LockdownLayoutParamsModule {

    @Override
    protected void configure() {
        bind(OverlayLayoutFactory.class).to(LockdownOverlayView.class).in(Singleton.class);
    }
}
