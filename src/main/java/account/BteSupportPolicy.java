package account;

import wifi.toggle.ToggleManager;
import app.version.SyveTroAppInfo;

/**
 * Determines whether the current device supports the BTE flow.
 * Implementations represent different support criteria such as
 * a minimum version or COPE ownership.
 */
public interface BteSupportPolicy {
    /**
     * Returns true if the current platform state allows BTE support.
     */
    boolean isSupported();

    /**
     * Takes the place of a Kotlin companion. Companion below points to INSTANCE, so callers reach
     * the minimum version and the toggle through BteSupportPolicy.Companion.
     */
    final class BteSupportDefaults {
        static final BteSupportDefaults INSTANCE = new BteSupportDefaults();
        private static final SyveTroAppInfo MIN_SUPPORTED_VERSION =
                SyveTroAppInfo.Companion.of(2026, 1);

        private BteSupportDefaults() {
        }

        public SyveTroAppInfo getMinSupportedVersion() {
            return MIN_SUPPORTED_VERSION;
        }

        public boolean isFixEnabled() {
            return ToggleManager.isToggleEnabled("MC-208139");
        }

        /**
         * The check the supported-features modules make when they configure, before any injector
         * (so before the stored server version can be read): the BTE toggle.
         */
        public boolean isSupported() {
            return isFixEnabled();
        }
    }

    BteSupportDefaults Companion = BteSupportDefaults.INSTANCE;
}
