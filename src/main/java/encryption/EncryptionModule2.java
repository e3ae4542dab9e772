/*
 * Guice module that binds the storage encryption policy to EncryptionHandler and internal storage
 * encryption to ExtendedInternalEncryptionManager, both as singletons.
 */
package encryption;

import com.google.inject.Singleton;

import app.modules.ServiceMarker;
import app.modules.ModuleId;

@ServiceMarker
@ModuleId("encryption")
public class EncryptionModule2 extends BaseEncryptionModule {

    protected void bindEncryptionPolicy() {
        bind(EncryptionSettings2.class).to(ExtendedInternalEncryptionManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        // The HTC Raider check runs once, when the module is configured, and its result is bound
        // as a constant Boolean for EncryptionSupportFlag injections.
        bind(Boolean.class).annotatedWith(EncryptionSupportFlag.class).toInstance(HtcRaiderDetector.isHtcRaiderDevice());
        bindEncryptionPolicy();
        bind(StorageEncryptionPolicy.class).to(EncryptionHandler.class).in(Singleton.class);
    }
}
