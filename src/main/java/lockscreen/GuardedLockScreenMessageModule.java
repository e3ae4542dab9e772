/*
 * Binds the lock screen message source to the owner info provider under the shared module id, but
 * is marked with ModuleMarker instead of ManagedModes.
 */
package lockscreen;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;

import device.snapshot.LockscreenMessageSource;

@ModuleMarker
@ModuleId("lock-screen-message-retriever")
public class GuardedLockScreenMessageModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(LockscreenMessageSource.class).to(LockPatternOwnerInfoProvider.class);
    }
}
