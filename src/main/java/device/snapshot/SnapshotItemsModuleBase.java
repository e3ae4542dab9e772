package device.snapshot;

import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("snapshot-items")
public class SnapshotItemsModuleBase extends SnapshotItemModule {

    /**
     * Bind snapshot items.
     *
     * @param registry Multibinder
     */
    @Override
    protected void bindCoreItems(final Multibinder<SnapshotItem> registry) {
        super.bindCoreItems(registry);

        registry.addBinding().to(ConfiguredSnapshotString.class);
        registry.addBinding().to(RcLibraryVersionItem.class);

        registry.addBinding().to(SecurityStatusItem.class);
        registry.addBinding().to(SafetyNetAttestationItem.class);
        registry.addBinding().to(PlayIntegrityAttestationItem.class);
        registry.addBinding().to(FeatureListSnapshotItem.class);
        bindAdditionalItems2(registry);
    }

    /**
     * Method to bind additional item to a {@code Multibinder} that contain device snapshot
     *
     * @param registry Multibinder
     */
    protected void bindAdditionalItems2(final Multibinder<SnapshotItem> registry) {
        registry.addBinding().to(LockscreenMessageItem.class);
    }
}
