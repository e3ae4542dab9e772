/*
 * Apply handler registered under "timesync". It passes the SettingFeature-qualified Feature, which
 * the shared Guice module binds to TimeSyncApplier, to the generic apply handler.
 */
package app.timesync;

import com.google.inject.Inject;

import app.feature.Feature;
import commands.FeatureApplyHandler;

public class TimeSyncApplyCommand extends FeatureApplyHandler {

    public static final String COMMAND_NAME = "timesync";

    @Inject
    public TimeSyncApplyCommand(@SettingFeature Feature feature) {
        super(feature);
    }
}
