package app.serialnumber;

import android.os.Build;

import com.google.common.base.Optional;
import com.samsung.android.knox.deviceinfo.DeviceInventory;

import app.util2.ValueLookup;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

/**
 * Reads the serial number from {@link Build#getSerial()} when it is valid and 11 characters long,
 * otherwise falls back to the Knox inventory lookup.
 */
public class BuildSerialNumberProvider extends KnoxInventorySerialProvider {

    @Inject
    public BuildSerialNumberProvider(DeviceInventory inventory, DeviceAdministrationManager adminManager, ValueLookup adminStateHolder) {
        super(inventory, adminManager, adminStateHolder);
    }

    @Override
    public Optional<String> getSerialNumber() {

        // Build.getSerial is used only when it is valid and exactly 11 characters long. Otherwise
        // the Knox chain runs: system properties, then inventory, then vendor lookup.
        Optional<String> serial = Optional.of(Build.getSerial());
        if (isValidSerial(serial) && hasKnoxSerialLength(serial)) {
            return serial;
        }

        return super.getSerialNumber();
    }
}
