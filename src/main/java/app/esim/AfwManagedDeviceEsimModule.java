/*
 * Selects the eSIM bindings for devices that match the AFW_MANAGED_DEVICE or
 * AFW_ORGANIZATION_OWNED_MANAGED_PROFILE recipe, the Google detector and a minimum SDK of
 * VANILLA_ICE_CREAM. EsimBindingModule.configure calls the three hooks below, and each hook binds
 * one abstract role to a concrete singleton.
 */
package app.esim;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.esim.Afw150ESimResolvableErrorHandler;
import net.quaritor.mobicontrol.esim.Afw150ESimResultHandler;
import net.quaritor.mobicontrol.esim.EuiccSubscriptionOperations;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.VANILLA_ICE_CREAM)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("esim-management")
public final class AfwManagedDeviceEsimModule extends EsimBindingModule {
    @Override
    public void bindPendingActions() {
        // This binds the plain EuiccSubscriptionOperations, so switching after a download follows
        // its own shouldSwitchAfterDownload and not the override in EsimReceiverRegistrar.
        bind(ESimProfileFactory.class).to(EuiccSubscriptionOperations.class).in(Singleton.class);
    }

    @Override
    public void bindResolvableErrors() {
        bind(ESimActivationPrompter.class).to(Afw150ESimResolvableErrorHandler.class).in(Singleton.class);
    }

    @Override
    public void bindReceivers() {
        bind(ESimResultHandler.class).to(Afw150ESimResultHandler.class).in(Singleton.class);
    }
}
