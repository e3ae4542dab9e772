/*
 * Guice module, loaded only from Android Q upward per its version range, that binds
 * AvailabilityCallback to SecureLocationSettings.
 */
package app.location;

import android.os.Build;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;

import com.google.inject.AbstractModule;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.Q)
@ModuleId("location-enabler")
public class LocationEnablerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AvailabilityCallback.class).to(SecureLocationSettings.class);
    }
}
