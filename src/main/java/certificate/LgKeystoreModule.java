/*
 * Guice module for LG MDM recipes that makes LgKeyStoreUnlocker the singleton CredentialStorage.
 * That instance is what CredentialStorageInstaller receives when the LG certificate module is
 * installed alongside this one.
 */
package certificate;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.keystore.CredentialStorage;
import app.keystore.LgKeyStoreUnlocker;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("cert-keystore")
public class LgKeystoreModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(CredentialStorage.class).to(LgKeyStoreUnlocker.class).in(Singleton.class);
    }
}
