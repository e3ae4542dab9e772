/*
 * Guice module that keeps every binding from GeofenceModule2 and adds the geofence Feature,
 * qualified by GeofenceQualifier, as a singleton GeofenceSettingApplier.
 */
package geofence;

import com.google.inject.Singleton;

import app.feature.Feature;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId(value="geofence")
public class GeofenceLocationModule extends GeofenceModule2{

    @Override
    protected void configure() {
        super.configure();
        bind(Feature.class)
                .annotatedWith(GeofenceQualifier.class)
                .to(GeofenceSettingApplier.class)
                .in(Singleton.class);
    }

}
