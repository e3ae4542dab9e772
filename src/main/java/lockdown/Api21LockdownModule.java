/*
 * Lockdown module, limited by its annotation to Lollipop and later, that binds LockdownListener to
 * the status bar blocker.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.VersionRange;

@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("lockdown")
public class Api21LockdownModule extends GenericLockdownModule {
    @Override
    protected void bindPolicies() {
        // One shared blocker instance serves every LockdownListener injection.
        bind(LockdownListener.class).to(LockdownStatusBarBlocker.class).in(Singleton.class);
    }
}
