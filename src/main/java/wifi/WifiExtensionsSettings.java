/*
 * Settings section "wifiExtensions" that holds a reconnect scan interval. The static keys are
 * built once in the static initializer; an instance reads the interval from the injected storage
 * and can delete the whole section. Companion forwards to the static key getters.
 */
package wifi;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

/**
 * WifiExtensions Settings.
 */
public final class WifiExtensionsSettings extends SectionPayload {

    public static final class Companion {

        private Companion() {
        }

        public SettingsKey getSectionKey() {
            return WifiExtensionsSettings.getSectionKey();
        }

        public SettingsKey getReconnectScanIntervalKey() {
            return WifiExtensionsSettings.getReconnectScanIntervalKey();
        }

        public static void initialize() {
        }

        public static void release() {
        }
    }

    public static final Companion Companion;
    private static final SettingsKey sectionKey;
    private static final SettingsKey reconnectScanIntervalKey;

    private static final String SECTION_ID = "wifiExtensions";

    static {
        Companion = new Companion();
        // sectionKey is assigned before the interval key is derived, because getSectionKey() would
        // still return null earlier in this block.
        SettingsKey settingskey = SettingsKey.forSection("wifiExtensions");
        sectionKey = settingskey;
        settingskey = WifiExtensionsSettings.getSectionKey().withKey("ReConnectScanInterval");
        reconnectScanIntervalKey = settingskey;
    }

    @Inject
    public WifiExtensionsSettings(String sectionId, SettingsStorage storage) {
        super(sectionId, storage);
    }

    public static SettingsKey getReconnectScanIntervalKey() {
        return reconnectScanIntervalKey;
    }

    public static SettingsKey getSectionKey() {
        return sectionKey;
    }

    /**
     * Deletes by SECTION_ID, which must match the "wifiExtensions" literal used to build
     * sectionKey; the sectionId given to the constructor is not used here.
     */
    public void clear() {
        storage.deleteSection(SECTION_ID);
    }

    public final int getReconnectScanInterval() {
        // -1 when no interval is stored
        return ((Number) storage.getValue(reconnectScanIntervalKey).asInteger().or(-1)).intValue();
    }
}
