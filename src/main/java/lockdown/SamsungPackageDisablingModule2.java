/*
 * Binds the manual blacklist manager to DefaultManualBlacklistManager as a singleton. It shares
 * its module id with the MDM5 variant but carries ManagedModes instead of device filters.
 */
package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("lockdown-samsung-package-disabling")
public class SamsungPackageDisablingModule2 extends AbstractModule {

    @Override
    protected void configure() {
        bind(ManualBlacklistManager.class).to(DefaultManualBlacklistManager.class).in(Singleton.class);
    }
}
