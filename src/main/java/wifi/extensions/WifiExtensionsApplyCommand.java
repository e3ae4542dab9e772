/*
 * Apply command registered under "wifiExtensions". It hands FeatureApplyHandler the Feature bound
 * with WifiPriorityTimerBinding, which the module points at WifiExtensionsLifecycle.
 */
package wifi.extensions;

import app.feature.Feature;

import com.google.inject.Inject;

import commands.FeatureApplyHandler;

public final class WifiExtensionsApplyCommand extends FeatureApplyHandler
{
    public static final String COMMAND_NAME = "wifiExtensions";

    @Inject
    public WifiExtensionsApplyCommand(
            @WifiPriorityTimerBinding Feature wifiPriorityTimerProcessor)
    {
        super(wifiPriorityTimerProcessor);
    }
}
