package app.featurecontrol;

import static app.policy.DeviceModel.*;

import android.content.Context;

import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.BluetoothPairingController;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import bluetooth.BluetoothFacade;

/**
 * An empty ManagedModes list and a minimum API level of 21 gate this module, together with the
 * listed recipes.
 */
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
        // A facade is built once from the module's context and shared as an instance binding.
        bind(BluetoothFacade.class).toInstance(new BluetoothFacade(context));
        // Added to the shared feature set.
        multibinder.addBinding().to(BluetoothPairingController.class);
    }

}
