/*
 * Drives Bluetooth on LG devices from the "DisableBluetooth" setting through LGMDMManager, passing
 * the injected admin component on both calls. setFeatureState passes 0 when enable is true and 2
 * when it is false. currentFeatureState reports true for any manager value other than 2, so each
 * write reads back as the value written. The @Singleton scope gives one instance per injector.
 */
package app.bluetooth.pairing;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Applies Bluetooth restrictions for LG.
 */
@Singleton
public class LgBluetoothToggle extends SettingsBooleanFeature {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgBluetoothToggle(
            LGMDMManager galbeRiaManager,
            @Admin ComponentName adminComponent,
            SettingsStorage settingsStorage) {

        super(settingsStorage, DeviceFeature.createKey("DisableBluetooth"));

        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void setFeatureState(boolean enable) {
        // The logged value is the negation of enable, so enabling records false.
        LogRegistry.register(new LogEntry("DisableBluetooth", !enable));

        galbeRiaManager.setAllowBluetooth(adminComponent, enable ? 0 : 2);
    }

    @Override
    public Boolean currentFeatureState() {
        return galbeRiaManager.getAllowBluetooth(adminComponent) != 2;
    }
}
