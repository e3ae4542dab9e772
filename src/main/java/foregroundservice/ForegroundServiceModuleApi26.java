/*
 * Binds the controller interface to the legacy controller as a singleton for API 26 and above,
 * under the same "foreground-service" module id as the API 23 module.
 */
package foregroundservice;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("foreground-service")
public class ForegroundServiceModuleApi26 extends AbstractModule {

       @Override
       protected void configure() {
           // The legacy controller adds start and stop on top of the doze-exemption behaviour it
           // extends.
           bind(ForegroundServiceController.class).to(ForegroundServiceLegacyController.class).in(Singleton.class);
       }
}
