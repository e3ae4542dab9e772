/*
 * Dependency-injection module that runs the parent bindings first and then maps the
 * "show_settings_tile" script command to ShowSettingsTileCommand. Its annotations tie it to the M
 * API level and above and to one detector group.
 */
package device.control;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.policy.Vendor2;

/**
 * This module contains the bindings for the device script command handlers.
 */
@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GARMIN)
@ModuleId("device")
public class DeviceCommandModule extends PidionModule {
    @Override
    protected void configure() {
        super.configure();
        getScriptCommandBinder().addBinding("show_settings_tile").to(ShowSettingsTileCommand.class);
    }
}
