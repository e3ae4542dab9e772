/*
 * Guice module for the encryption feature on the listed device models and vendors. It keeps the
 * base module's bindings and adds a support flag plus the Galmerio-backed policy and settings
 * implementations.
 */
package encryption;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ServiceMarker
@RecipeGroup({DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3, DeviceModel2.GALMERIO_MDM1 })
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("encryption")
public class EncryptionModule3 extends BaseEncryptionModule {
    @Override
    protected void configure() {
        super.configure();

        // The detector result is read once, while the injector is built, so every
        // EncryptionSupportFlag Boolean gets that fixed value.
        bind(Boolean.class).annotatedWith(EncryptionSupportFlag.class).toInstance(HtcRaiderDetector.isHtcRaiderDevice());

        bind(StorageEncryptionPolicy.class).to(GenericEncryptionHandler.class).in(Singleton.class);
        bind(EncryptionSettings2.class).to(DevicePolicyInternalEncryptionManager.class).in(Singleton.class);
        bind(GalmerioEncryptionManager.class);
    }
}
