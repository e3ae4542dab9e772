/*
 * Binds the lock screen message source to the owner info provider. It has the same binding and
 * module id as the guarded variant, but is annotated with ManagedModes.
 */
package lockscreen;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import device.snapshot.LockscreenMessageSource;

@ManagedModes
@ModuleId("lock-screen-message-retriever")
public class LockScreenMessageModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(LockscreenMessageSource.class).to(LockPatternOwnerInfoProvider.class);
    }
}
