package lockdown;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.VersionRange;

@VersionRange(min = 21)
@ModuleId("lockdown")
public class Api21LockdownModule extends GenericLockdownModule {
    /**
     * LockdownListener resolves to one shared LockdownStatusBarBlocker instance.
     */
    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(LockdownStatusBarBlocker.class).in(Singleton.class);
    }
}
