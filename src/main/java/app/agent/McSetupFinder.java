/*
 * Loads the setup through SetupFileLoader with no extra source and is bound to SetupSource by
 * McSetupFinderModule. Its skip check always answers false.
 */
package app.agent;

import com.google.inject.Inject;

import app.permission.PermissionState;
import app.policy.AgentConfiguration;
import app.util2.StreamOpener;

import net.quaritor.mobicontrol.sdcard.SdCardManager;

public class McSetupFinder extends SetupFileLoader {
    @Inject
    McSetupFinder(StreamOpener streamOpener,
                  AgentConfiguration agentConfiguration,
                  PermissionState permissionState,
                  SdCardManager sdCardManager) {
        super(streamOpener, agentConfiguration, permissionState, sdCardManager);
    }

    @Override
    protected boolean shouldSkipSetup() {
        return false;
    }
}
