/*
 * Binds the lock screen message source to the provider that always returns null. It carries a
 * minimum API level of N and the same module id as the other lock screen modules.
 */
package lockscreen;

import android.os.Build;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import device.snapshot.LockscreenMessageSource;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("lock-screen-message-retriever")
public class Api24NullLockScreenMessageModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(LockscreenMessageSource.class).to(NullOwnerInfoProvider.class);
    }
}
