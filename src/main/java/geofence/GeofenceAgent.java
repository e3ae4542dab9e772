/*
 * Feature apply handler for the geofence feature, built with the Feature injected under
 * GeofenceQualifier.
 */
package geofence;

import com.google.inject.Inject;

import app.feature.Feature;
import commands.FeatureApplyHandler;

public class GeofenceAgent extends FeatureApplyHandler {
    public static final String NAME = "geofence";

    @Inject
    public GeofenceAgent(@GeofenceQualifier Feature feature) {
        super(feature);
    }
}
