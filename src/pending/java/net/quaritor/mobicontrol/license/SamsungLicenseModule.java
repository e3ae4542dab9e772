/*
 * Guice module for Samsung ELM devices. It makes the license manager, timeout handler, state
 * processor, meta storage and both ELM storages singletons. It also registers two snapshot items,
 * three script commands and one pending-action fragment for ELM activation and invalid-license
 * entries.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.license.fragment.ElmLicensePendingActionFragment;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.pending.PendingActionType;

@RecipeGroup(DeviceModel2.SAMSUNG_ELM)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("license")
public class SamsungLicenseModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(SamsungLicenseStorageProvider.class).in(Singleton.class);
        // As a singleton, the manager's in-progress flag is shared by everyone who injects it.
        bind(SamsungLicenseManager.class).in(Singleton.class);
        bind(SamsungLicenseResponseTimeoutHandler.class).in(Singleton.class);
        bindSamsungLicenseStateProcessor();

        // Expose Samsung specific object as generic ones
        bind(MdmLicenseState.class).to(SamsungLicenseState.class).in(Singleton.class);

        bind(SamsungElmMetaStorage.class).in(Singleton.class);
        // Both storages share one interface, so the SafeElm and KnoxElm annotations pick which one
        // an injection point receives.
        bind(SamsungLicenseStorage.class).annotatedWith(SafeElm.class).to(SamsungSafeElmLicenseStorage.class).in(Singleton.class);
        bind(SamsungLicenseStorage.class).annotatedWith(KnoxElm.class).to(SamsungKnoxElmLicenseStorage.class).in(Singleton.class);

        getSnapshotItemBinder().addBinding().to(SamsungSafeElmLicenseSnapshotItem.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(SamsungKnoxElmLicenseSnapshotItem.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("__license").to(SamsungSafeElmLicenseCommand.class);
        getScriptCommandBinder().addBinding(SamsungKnoxElmLicenseCommand.NAME).to(SamsungKnoxElmLicenseCommand.class);
        getScriptCommandBinder().addBinding(ResetElmLicenseCommand.NAME).to(ResetElmLicenseCommand.class);

        // Activation entries and invalid-license entries both open the same
        // ElmLicensePendingActionFragment.
        getPendingActionWorkerBinder().addBinding(PendingActionType.ELM_ACTIVATE_LICENSE)
                .to(ElmLicensePendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.ELM_INVALID_LICENSE)
                .to(ElmLicensePendingActionFragment.class);

        bind(LicenseStateMessageRetriever.class).to(SamsungLicenseStateMessageRetriever.class);
    }

    /**
     * Kept as a separate protected method so that a subclass module can bind another processor
     * without repeating the other bindings.
     */
    protected void bindSamsungLicenseStateProcessor() {
        bind(SamsungLicenseStateProcessor.class).to(SamsungElmLicenseStateProcessor.class).in(Singleton.class);
    }
}
