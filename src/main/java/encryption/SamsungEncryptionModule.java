/*
 * Guice module for Samsung devices in the listed managed modes and recipe groups. It swaps in
 * Knox-based bindings for SD card encryption, the storage encryption policy and internal storage
 * encryption.
 */
package encryption;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("encryption")
public class SamsungEncryptionModule extends BaseEncryptionModule {

    @Override
    protected void bindDefaultEncryption() {
        bind(SdCardEncryptionApi.class).to(KnoxExternalStorageEncryption.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        // The concrete class is bound as a singleton and the abstract type is linked to it, so
        // injections of either type share one KnoxEncryptionPolicy instance.
        bind(KnoxEncryptionPolicy.class).in(Singleton.class);
        bind(StorageEncryptionPolicy.class).to(KnoxEncryptionPolicy.class);
        bind(EncryptionSettings2.class).to(AdminStorageEncryption.class).in(Singleton.class);
    }
}
