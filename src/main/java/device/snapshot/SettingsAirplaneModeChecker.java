/*
 * Reads airplane mode from the system settings provider through a ContentResolver taken from the
 * injected Context.
 */
package device.snapshot;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;

public class SettingsAirplaneModeChecker implements AirplaneModeChecker {
    private final ContentResolver contentResolver;

    @Inject
    public SettingsAirplaneModeChecker(final Context context) {
        this.contentResolver = context.getContentResolver();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isAirplaneModeOn() {
        // A missing setting defaults to 0 and so reads as off; any nonzero value means on.
        return Settings.System.getInt(contentResolver,
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
}
