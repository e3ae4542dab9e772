/*
 * Reads the serial number from the Knox device inventory, sanitises it and returns it when the
 * validator accepts it. If the value is rejected or any exception is thrown, it falls back to the
 * vendor and property lookups inherited from VendorSerialNumberProvider.
 */
package app.serialnumber;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.samsung.android.knox.deviceinfo.DeviceInventory;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent2.PhoneIdValidator;

public class InventorySerialNumberProvider extends VendorSerialNumberProvider {
    private static final Logger logger = LoggerFactory.getLogger(InventorySerialNumberProvider.class);

    private final DeviceInventory inventory;

    @Inject
    public InventorySerialNumberProvider(DeviceInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Optional<String> getSerialNumber() {
        try {
            String sn = StringUtils.sanitize(inventory.getSerialNumber());
            if (PhoneIdValidator.isPresent(sn)) {
                return Optional.fromNullable(sn);
            }
        } catch (Exception e) {
            // Every failure from the inventory call is logged and not rethrown, so the inherited
            // lookup still runs.
            logger.error("Failed to fetch serial number", e);
        }
        return super.getSerialNumber();
    }
}
