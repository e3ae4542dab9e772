/*
 * Module for the listed LG MDM models of the LG vendor. It reuses BaseEncryptionModule and
 * substitutes LG implementations: LgExternalStorageEncryption for SdCardEncryptionApi,
 * LgEncryptionSettings for EncryptionSettings2, and LgEncryptionManager for
 * StorageEncryptionPolicy. It also adds a singleton LgEncryptionChecker.
 */
package encryption;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.LG_MDM1,
        DeviceModel2.LG_MDM2,
        DeviceModel2.LG_MDM23,
        DeviceModel2.LG_MDM31,
        DeviceModel2.LG_MDM621

})
@DetectorGroup(Vendor2.LG)
@ModuleId("encryption")
public class LgEncryptionModule extends BaseEncryptionModule {
    @Override
    protected void bindDefaultEncryption() {
        // Unlike the base default, this binding has no scope, so each injection gets a new
        // instance.
        bind(SdCardEncryptionApi.class).to(LgExternalStorageEncryption.class);
    }

    protected void bindExternalStorage() {
        bind(EncryptionSettings2.class).to(LgEncryptionSettings.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bind(LgEncryptionChecker.class).in(Singleton.class);
        bindExternalStorage();
        bind(StorageEncryptionPolicy.class).to(LgEncryptionManager.class).in(Singleton.class);
        // The detector result is computed once while the module is configured and is bound as a
        // constant.
        bind(Boolean.class).annotatedWith(EncryptionSupportFlag.class).toInstance(HtcRaiderDetector.isHtcRaiderDevice());
    }
}
