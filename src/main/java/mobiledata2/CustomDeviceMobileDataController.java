/*
 * Mobile data controller that sets the state through the Knox CustomDeviceManager settings API;
 * applyMobileData is not supported and always returns false.
 */
package mobiledata2;

import com.samsung.android.knox.custom.CustomDeviceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CustomDeviceMobileDataController implements MobileDataController {
    private static final Logger logger = LoggerFactory.getLogger(CustomDeviceMobileDataController.class);

    @Override
    public boolean setMobileData(boolean enable) {
        try {
            final int value = CustomDeviceManager.getInstance().getSettingsManager().setMobileDataState(enable);
            // A return value of 0 counts as success; any other value gives false.
            return value == 0;
        } catch (SecurityException e) {
            logger.error("Exception while setting mobile data", e);
            return false;
        }
    }

    @Override
    public boolean applyMobileData(boolean isEnabled) {
        return false;
    }

    /**
     * Companion object for the [CustomDeviceMobileDataController] class
     */
    public static final class Companion {
        private Companion() {}

    }

    public static final Companion Companion = new Companion();
}
