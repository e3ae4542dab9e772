/*
 * Guice module, annotated with recipe and detector groups for a set of device models, that wires
 * the encryption feature. It binds the SD card API to SdCardEncryptor, internal encryption to
 * ExtendedInternalEncryptionManager and the policy to EncryptionHandler, each as a singleton, and
 * supplies the support flag.
 */
package encryption;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SONY_MDM2, DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@DetectorGroup(Vendor2.SONY)
@ModuleId(value = "encryption")
public class SonyEncryptionModule extends BaseEncryptionModule {

    @Override
    protected void bindDefaultEncryption() {
        bind(SdCardEncryptionApi.class).to(SdCardEncryptor.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // Base bindings are installed before the ones added below.
        super.configure();

        // Computed once when the module is configured: HtcRaiderDetector gives true on every
        // device except its known model and release pair, where false turns off
        // isStorageEncrypted.
        bind(Boolean.class).annotatedWith(EncryptionSupportFlag.class).toInstance(HtcRaiderDetector.isHtcRaiderDevice());

        bind(EncryptionSettings2.class).to(ExtendedInternalEncryptionManager.class).in(Singleton.class);
        bind(StorageEncryptionPolicy.class).to(EncryptionHandler.class).in(Singleton.class);
    }
}
