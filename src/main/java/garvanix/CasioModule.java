/*
 * For the Casio detector group, SettingStatusInterface is resolved through CachedProvider. Because
 * the provider is a singleton, every injection gets the one cached manager.
 */
package garvanix;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import devicepolicy.SettingStatusInterface;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.CASIO)
@ModuleId("casio-core")
public class CasioModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CachedProvider.class).in(Singleton.class);
        bind(SettingStatusInterface.class).toProvider(CachedProvider.class);
    }
}
