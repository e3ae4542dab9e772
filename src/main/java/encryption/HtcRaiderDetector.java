/*
 * Compares the running device's model and release with a fixed list of known devices and returns
 * true only when none of them match. Each comparison ignores case, and model and release must both
 * match.
 */
package encryption;

import app.function.Function1;
import app.util2.DeviceInfo2;

import java.util.Arrays;

import app.stream.FluentStream;

/**
 * Static helper class to detect if the device is HTC Raider.
 */
public final class HtcRaiderDetector {
    private HtcRaiderDetector() {
    }

    /**
     * @return true unless the device is an HTC Raider
     */
    public static boolean isHtcRaiderDevice() {
        // Negated anyMatch: false as soon as one entry matches, true otherwise, e.g. a different
        // model with the same release still yields true.
        return !FluentStream.from(Arrays.asList(KnownDevice.values())).anyMatch(new Function1<Boolean, KnownDevice>() {
            @Override
            public Boolean invoke(KnownDevice knownDevice) {
                return knownDevice.getModel().equalsIgnoreCase(DeviceInfo2.getModel())
                        && knownDevice.getVersion().equalsIgnoreCase(DeviceInfo2.getRelease());
            }
        });
    }

    /**
     * Model and release pairs checked by isHtcRaiderDevice; a new constant extends the check with
     * no other change.
     */
    private enum KnownDevice {
        HTC_RAIDER("HTC Raider", "4.0.3");

        private final String model;
        private final String version;

        KnownDevice(String model, String version) {
            this.model = model;
            this.version = version;
        }

        public String getModel() {
            return model;
        }

        public String getVersion() {
            return version;
        }
    }
}
