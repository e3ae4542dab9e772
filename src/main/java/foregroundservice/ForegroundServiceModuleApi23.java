/*
 * Binds the controller interface to the doze-exemption controller as a singleton for API 23 and
 * above, in managed modes, under the "foreground-service" module id.
 */
package foregroundservice;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("foreground-service")
public class ForegroundServiceModuleApi23 extends AbstractModule {

    @Override
    protected void configure() {
        // The singleton scope keeps a single enabled flag shared by every user of the controller.
        bind(ForegroundServiceController.class).to(DozeExemptionForegroundService.class).in(Singleton.class);
    }
}
