/*
 * Binds three TetheringManager qualifiers to their controllers: USB, Wi-Fi, and Bluetooth under
 * TetherStateQualifier. No scope is given, so each injection point gets a fresh controller.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.tethering.BluetoothTetheringController2;
import app.tethering.TetherStateQualifier;
import app.tethering.TetheringManager;
import app.tethering.UsbTetheringController;
import app.tethering.UsbTetheringQualifier;
import app.tethering.WifiTetheringController;
import app.tethering.WifiTetheringQualifier;

@ModuleMarker
@ModuleId("tethering-manager")
public final class TetheringManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(TetheringManager.class).annotatedWith(UsbTetheringQualifier.class).to(UsbTetheringController.class);
        bind(TetheringManager.class).annotatedWith(TetherStateQualifier.class).to(BluetoothTetheringController2.class);

        bind(TetheringManager.class).annotatedWith(WifiTetheringQualifier.class).to(WifiTetheringController.class);
    }
}
