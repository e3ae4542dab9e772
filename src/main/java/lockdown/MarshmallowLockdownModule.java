/*
 * From API 23, overrides bindPolicies of Api21LockdownModule so that LockdownListener resolves to
 * a single DrawOverPermissionLockdown.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.VersionRange;

@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("lockdown")
public class MarshmallowLockdownModule extends Api21LockdownModule {
    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(DrawOverPermissionLockdown.class).in(Singleton.class);
    }

}
