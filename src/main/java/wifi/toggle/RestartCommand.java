/*
 * Handles the "toggle" apply command. When ToggleManager reports that the toggle set changed, it
 * runs the bound DeviceAction and ends the process, except during the admin compliance window of
 * an unprovisioned device. Either way it logs the active toggles and returns OK, and it ignores
 * the arguments.
 */
package wifi.toggle;

import com.google.inject.Inject;

import agent.storage.ProvisioningStateStore;

import app.script.ScriptResult;

import app.util2.CompletionCheck;

import commands.ArgumentHandler;

import device.control.DeviceAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestartCommand implements ArgumentHandler {

    /**
     * Key under which ToggleModule registers this handler; ToggleStorage also uses it as the name
     * of its toggle preference store.
     */
    public static final String TOGGLE_NAME = "toggle";

    private static final Logger LOGGER = LoggerFactory.getLogger(RestartCommand.class);

    private final ToggleManager toggleManager;
    private final ProvisioningStateStore toggleSettings;
    private final DeviceAction restarter;
    private final CompletionCheck complianceChecker;

    @Inject
    public RestartCommand(ToggleManager toggleManager, ProvisioningStateStore toggleSettings,
                          DeviceAction restarter, CompletionCheck complianceChecker) {
        this.toggleManager = toggleManager;
        this.toggleSettings = toggleSettings;
        this.restarter = restarter;
        this.complianceChecker = complianceChecker;
    }

    @Override
    public ScriptResult apply(String[] arguments) {
        boolean rebootRequired = toggleManager.isRebootRequired();
        // With ToggleSourceImpl, isRebootRequired also saves the current toggle set, so the change
        // is reported only once. The restart is put off only while the device is not provisioned
        // and the state is the admin compliance window.
        if (rebootRequired && !isInAdminComplianceWindow()) {
            // The device action runs before exitProcess because exitProcess calls System.exit and
            // nothing after it runs. ToggleModule binds DeviceAction to NoOpDeviceAction.
            restarter.execute();
            LOGGER.warn("restarting agent");
            toggleManager.exitProcess();
        } else {
            LOGGER.debug("Skip restarting as device is in IN_ADMIN_COMPLIANCE_WINDOW or isRebootRequired = {}", rebootRequired);
        }
        toggleManager.logActiveToggles();
        return ScriptResult.OK;
    }

    /**
     * True only when CompletionCheck reports incomplete and the stored provisioning state is
     * IN_ADMIN_COMPLIANCE_WINDOW; any other state allows the restart.
     */
    private boolean isInAdminComplianceWindow() {
        return !complianceChecker.isComplete()
                && ProvisioningStateStore.ProvisioningState.IN_ADMIN_COMPLIANCE_WINDOW == toggleSettings.getState();
    }
}
