/*
 * For the SOTI recipe groups at API 21 or higher, it binds a BluetoothFacade built from the
 * context and adds BluetoothPairingController as a policy step. The nested Galmerio module uses
 * the same module id for Galmerio recipes and Kyocera or Galmerio detectors, and adds
 * DesktopBluetoothRestriction instead. Both write to the same qualified set, so their steps merge
 * if both are installed.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.*;

import android.content.Context;

import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.BluetoothPairingController;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import bluetooth.BluetoothFacade;
import com.google.inject.AbstractModule;
import app.bluetooth.pairing.DesktopBluetoothRestriction;
import app.modules.DetectorGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes
@RecipeGroup({SOTI_ANDROID_PLUS_MDM_111, SOTI_ANDROID_PLUS_MDM_112, SOTI_ANDROID_PLUS_MDM_113,
        SOTI_ANDROID_PLUS_MDM_115, SOTI_ANDROID_PLUS_MDM_116, SOTI_ANDROID_PLUS_MDM_119, SOTI_ANDROID_PLUS_MDM_124, SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(min = 21)
@ModuleId("disable-bluetooth-desktop-connectivity")
public class DisableBluetoothDesktopModule extends BaseBindingsModule {
    private final Context context;

    public DisableBluetoothDesktopModule(final Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        final Multibinder<PolicyStep> multibinder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        // Built once from the constructor's context during configure and shared by every
        // injection.
        bind(BluetoothFacade.class).toInstance(new BluetoothFacade(context));
        multibinder.addBinding().to(BluetoothPairingController.class);
    }

    @ServiceMarker
    @RecipeGroup({
            DeviceModel2.GALMERIO_MDM2,
            DeviceModel2.GALMERIO_MDM3
    })
    @DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
    @ModuleId("disable-bluetooth-desktop-connectivity")
    public static class Galmerio extends AbstractModule {

        @Override
        protected final void configure() {
            Multibinder<PolicyStep> multibinder =
                    Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
            multibinder.addBinding().to(DesktopBluetoothRestriction.class);
        }
    }
}
