/*
 * Extends the PidionModule bindings for the ELO vendor group from Android 7 and maps the script
 * command install_system_update to EloSystemUpdateCommand.
 */
package device.control;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.policy.Vendor2;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.N) // Android 7
@DetectorGroup(Vendor2.ELO)
@ModuleId("device")
public class EloDeviceModule extends PidionModule {

    @Override
    protected void configure() {
        // Keeps every parent binding before adding the extra command entry.
        super.configure();
        getScriptCommandBinder().addBinding("install_system_update")
                .to(EloSystemUpdateCommand.class);
    }
}
