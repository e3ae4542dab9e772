/*
 * Guice module for Android O and later that binds WifiConfigurationFactory to
 * WifiConfigurationTranslator, so network wrappers expose proxy details.
 */
package wifi;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("wificonfig-factory")
public final class WifiConfigFactoryModule extends WifiConfigModule {
    @Override
    protected void bindConfigStore() {
        bind(WifiConfigurationFactory.class).to(WifiConfigurationTranslator.class);
    }
}
