/*
 * Guice bindings for the attestation feature, tied to Samsung devices and the listed Knox levels.
 * The adapter, storage, listener and manager are singletons, and the script command and snapshot
 * item are registered in their binder collections.
 */
package net.quaritor.mobicontrol.knox.attestation;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup(value = {
        DeviceModel2.SAMSUNG_KNOX1,
        DeviceModel2.SAMSUNG_KNOX2,
        DeviceModel2.SAMSUNG_KNOX22,
        DeviceModel2.SAMSUNG_KNOX23,
        DeviceModel2.SAMSUNG_KNOX24,
        DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32,
        DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34
}
)
@DetectorGroup(value = Vendor2.SAMSUNG)
@ModuleId(value = "knox-attestation")
public class SamsungKnoxAttestationModule extends BaseBindingsModule {

    /**
     * Binds the KNOX attestation script command
     */
    private void configureKnoxScriptCommands() {
        getScriptCommandBinder().addBinding(KnoxAttestationCommand.NAME).to(KnoxAttestationCommand.class).in(Singleton.class);
    }

    private void configureKnoxSnapshotItems() {
        // addBinding() with no key adds the item to the shared collection of snapshot items.
        getSnapshotItemBinder().addBinding().to(KnoxAttestationCapabilitySnapshotItem.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // The manager must be a single instance because the pending request set by start is read
        // by the listener's calls to sendResult.
        bind(AttestationAdapter.class).in(Singleton.class);
        bind(KnoxAttestationStorage.class).in(Singleton.class);
        bind(KnoxAttestationListener.class).in(Singleton.class);
        bind(KnoxAttestationManager.class).in(Singleton.class);
        configureKnoxScriptCommands();
        configureKnoxSnapshotItems();
    }
}
