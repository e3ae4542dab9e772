/*
 * Lockdown module that installs every base binding first and then binds LockdownControl to one
 * shared SamsungLauncherLockdown.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;

/**
 * The module to handle lockdown feature.
 */
@ServiceMarker
@ModuleId("lockdown")
public class LockdownModule3 extends LockdownBaseModule {
    @Override
    public void configure() {
        super.configure();
        bind(LockdownControl.class).to(SamsungLauncherLockdown.class).in(Singleton.class);
    }
}
