/*
 * Implements MockLocationSetting by reading and writing the Secure setting mock_location through
 * the context's ContentResolver.
 */
package app.restrictions2;

import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.MockLocationSetting;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.modules.ModuleMarker;

@ModuleMarker
public class MockLocationSettings implements MockLocationSetting {

    private static final Logger logger = LoggerFactory.getLogger(MockLocationSettings.class);

    private final Context context;

    @Inject
    public MockLocationSettings(Context context) {
        this.context = context;
    }

    @Override
    public boolean isMockLocationsEnabled() {
        try {
            // Any positive value counts as enabled. If the setting does not exist, the error is
            // logged and false is returned, so an absent setting reads as disabled.
            return Settings.Secure.getInt(context.getContentResolver(), "mock_location") > 0;
        } catch (Settings.SettingNotFoundException e) {
            logger.error("SettingNotFoundException", e);
            return false;
        }
    }

    @Override
    public void setMockLocationsEnabled(boolean enable) {
        LogRegistry.register(new LogEntry("DisableMockLocations", enable));

        // Writes 1 or 0. The log entry is registered before the write, so it is recorded even if
        // putInt throws.
        Settings.Secure.putInt(context.getContentResolver(), "mock_location", enable ? 1 : 0);
    }
}
