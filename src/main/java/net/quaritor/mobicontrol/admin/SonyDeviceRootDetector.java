package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.sonymobile.enterprise.Inventory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detector for Sony devices which uses Sony Enterprise SDK to get Sony's
 * internal rooting status.
 */
public final class SonyDeviceRootDetector extends RootBeerDeviceRootDetector {

    public static final Companion Companion = new Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(SonyDeviceRootDetector.class);

    private final ComponentName deviceAdmin;
    private final Inventory inventory;

    @Inject
    public SonyDeviceRootDetector(Context context, @Admin ComponentName deviceAdmin, Inventory inventory) {
        super(context);
        this.deviceAdmin = deviceAdmin;
        this.inventory = inventory;
    }

    /**
     * Get Sony Device specific rooting status.
     *
     * @return if the Rooting status from Sony Inventory API is in any suspicious
     * rooted status return true
     */
    @Override
    public boolean isDeviceRooted() {
        // Throwable is caught, not just Exception, so errors raised by the vendor call also fall
        // back to the RootBeer check below.
        try {
            int status = inventory.getRootingStatus(deviceAdmin);
            // Statuses 3 and 6 count as rooted, and 1, 2, 4 and 5 as not rooted. Status 0, any
            // other value, or a throw leaves the switch and uses the RootBeer result.
            switch (status) {
                case 1:
                case 2:
                case 4:
                case 5:
                    return false;
                case 3:
                case 6:
                    return true;
                case 0:
                    LOGGER.warn("Error checking rooted status with MDM api");
                    break;
                default:
                    LOGGER.warn("Unknown status returned: {}", status);
                    break;
            }
        } catch (Throwable tr) {
            // Fall back to the RootBeer based detection
            LOGGER.warn("Failed to check rooted status from MDM api, trying default method now", tr);
        }

        // Reached only when the Sony status gave no usable answer.
        return super.isDeviceRooted();
    }

    public static final class Companion {
        private Companion() {}
    }
}
