/*
 * Fallback encryption module that binds the settings, SD card and storage policy types to their
 * default or unsupported implementations as singletons, and adds the hardware encryption
 * capability snapshot item. Unlike BaseEncryptionModule, it registers no script command, receiver
 * or pending-action worker.
 */
package encryption;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import device.snapshot.HardwareEncryptionCapsSnapshotItem;

@ManagedModes
@ModuleId("encryption")
public class EncryptionModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(EncryptionSettings2.class).to(DefaultEncryptionSettings.class).in(Singleton.class);
        bind(SdCardEncryptionApi.class).to(UnsupportedEncryptionManager.class).in(Singleton.class);
        bind(StorageEncryptionPolicy.class).to(UnsupportedEncryptionHandler.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(HardwareEncryptionCapsSnapshotItem.class);
    }
}
