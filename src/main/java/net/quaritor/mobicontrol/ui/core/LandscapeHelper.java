/*
 * Decides whether the device counts as a tablet or as one of a fixed set of landscape-mode models,
 * and locks the activity to portrait when it is neither. The tablet resource flag is checked
 * first. Build.MANUFACTURER and Build.MODEL are matched against the LandscapeModeDevices table
 * only when that flag is false.
 */
package net.quaritor.mobicontrol.ui.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;

import net.quaritor.mobicontrol.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//This class is used to declare all landscape mode devices.
public class LandscapeHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(LandscapeHelper.class);

    /**
     * Returns true when the orientation is left unchanged; the lint check is suppressed because
     * the orientation is locked from code.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static boolean adjustOrientationForPhone(Activity activity) {

        boolean isTabletOrLandscapeModeDevice = isTabletOrLandscapeModeDevice(activity.getResources());
        if (!isTabletOrLandscapeModeDevice) {
            LOGGER.debug("Change orientation to portrait");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return isTabletOrLandscapeModeDevice;
    }

    private static boolean isLandscapeModeDevice() {

        String deviceName = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;

        LOGGER.debug("Detected device name is {}, manufacturer is {}", deviceName, manufacturer);

        return LandscapeModeDevices.matchesDevice(manufacturer, deviceName);
    }

    private static boolean isTablet(Resources resources) {
        boolean isTablet = resources.getBoolean(R.bool.isTablet);
        LOGGER.debug("Tablet: {}", isTablet);
        return isTablet;
    }

    private static boolean isTabletOrLandscapeModeDevice(Resources resources) {
        // The || short-circuits, so the device model lookup and its log line happen only for
        // non-tablets.
        boolean result = isTablet(resources) || isLandscapeModeDevice();
        LOGGER.debug("isTabletOrLandscapeModeDevice: {}", result);
        return result;
    }

    /**
     * Table of manufacturer and model pairs treated as landscape-mode devices; adding a constant
     * is enough to include a new model.
     */
    private enum LandscapeModeDevices {

        MOTOROLA_ET1("Motorola Solutions", "ET1"),
        VUZIX_M100("Vuzix", "M100"),
        VUZIX_M300("Vuzix", "M300"),
        GOOGLE_GLASS_EE2("Google", "Glass Enterprise Edition 2");

        private final String deviceManufacturer;
        private final String deviceName;

        LandscapeModeDevices(String deviceManufacturer, String deviceName) {
            this.deviceManufacturer = deviceManufacturer;
            this.deviceName = deviceName;
        }

        static boolean matchesDevice(String manufacturer, String model) {
            return contains(manufacturer, model);
        }

        private static boolean contains(String manufacturer, String model) {
            for (LandscapeModeDevices landscapeModeDevice : values()) {
                // The manufacturer is compared without regard to case, but the model must match
                // exactly: "VUZIX" with "M300" matches, while "Vuzix" with "m300" does not.
                if (landscapeModeDevice.deviceManufacturer.equalsIgnoreCase(manufacturer) &&
                        landscapeModeDevice.deviceName.equals(model)) {
                    return true;
                }
            }
            return false;
        }
    }
}
