/*
 * Provides the eSIM bindings for the AFW_MANAGED_PROFILE recipe, with the same SDK and detector
 * limits as the managed-device variant. Besides filling the three hooks of EsimBindingModule, it
 * registers an extra pending-action worker for ESIM_ENABLE.
 */
package app.esim;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.pending.PendingActionType;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.esim.ESimErrorResolutionHandler;
import net.quaritor.mobicontrol.esim.ESimUserActionResultHandler;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.VANILLA_ICE_CREAM)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("esim-management")
public final class AfwManagedProfileEsimModule extends EsimBindingModule {

    @Override
    public void bindPendingActions() {
        // EsimReceiverRegistrar always requests a switch to a subscription once it has been
        // downloaded.
        bind(ESimProfileFactory.class).to(EsimReceiverRegistrar.class).in(Singleton.class);
    }

    @Override
    public void bindResolvableErrors() {
        bind(ESimActivationPrompter.class).to(ESimErrorResolutionHandler.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // super.configure must run first so the shared bindings and hook calls happen before the
        // extra worker is added; among the modules here, only this one registers ESIM_ENABLE.
        super.configure();
        getPendingActionWorkerBinder().addBinding(PendingActionType.ESIM_ENABLE).to(StartSimSettingsPendingAction.class);
    }

    @Override
    public void bindReceivers() {
        bind(ESimResultHandler.class).to(ESimUserActionResultHandler.class).in(Singleton.class);
    }
}
