/*
 * Switches the device-management (MDM) type and the remote-control (RC) API from two arguments,
 * where "null" in any letter case leaves that part unchanged. Both names are validated before
 * anything is changed. An MDM that is not null must also be compatible with the current
 * configuration. A configuration limited to that single MDM is then sent to the listener, followed
 * by the RC change. Finally InjectorAccess.terminate() is called. {"null", "null"} changes nothing
 * and still reaches that call.
 */
package commands;

import app.policy.AgentConfiguration;
import app.policy.ApiConfiguration;
import app.policy.ConfigurationUtils;
import app.policy.DeviceModel2;
import app.policy.RcApi;
import app.policy.RcStateListener;
import app.script.CommandRunner;
import app.script.ScriptResult;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to switch the MDM and RC types.
 */
public class SwitchRcCommand implements CommandRunner {
    public static final String COMMAND_NAME = "__switch";
    public static final String NULL_VALUE = "null";
    private static final int MIN_ARGUMENTS = 2;
    private static final Logger LOG = LoggerFactory.getLogger(SwitchRcCommand.class);

    private final AgentConfiguration configProvider;
    private final RcStateListener rcSwitcher;

    @Inject
    SwitchRcCommand(AgentConfiguration configProvider, RcStateListener rcSwitcher) {
        this.configProvider = configProvider;
        this.rcSwitcher = rcSwitcher;
    }

    void reloadSettings() {
        InjectorAccess.terminate();
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < MIN_ARGUMENTS) {
            LOG.error("Switch RC MDM Error! Params required: \nUsage:\n__switch <mdmconfig> <rccongif>");
            return ScriptResult.FAILED;
        }

        String mdmName = arguments[0];
        // The "null" check does not depend on forName, so "NULL" skips validation even when
        // forName would find no match.
        boolean mdmNull = NULL_VALUE.equalsIgnoreCase(mdmName);

        Optional<DeviceModel2> mdmOptional = DeviceModel2.forName(mdmName);
        if (!mdmNull && !mdmOptional.isPresent()) {
            LOG.warn("Switch RC MDM Failed! unsupported mdm type: {}!", mdmName);
            return ScriptResult.FAILED;
        }

        String rcName = arguments[1];
        boolean rcNull = NULL_VALUE.equalsIgnoreCase(rcName);

        Optional<RcApi> rcOptional = RcApi.forName(rcName);
        if (!rcNull && !rcOptional.isPresent()) {
            LOG.warn("Switch RC MDM Failed! unsupported rc type: {}!", rcName);
            return ScriptResult.FAILED;
        }

        // Read only after both names have passed validation, so an unknown RC name fails before
        // the configuration is touched.
        ApiConfiguration configuration = configProvider.getConfiguration();

        if (!mdmNull) {
            // An incompatible MDM returns here, before the RC step, so a valid RC name given with
            // it is not applied either.
            if (!configuration.isCompatible(mdmOptional.get())) {
                LOG.error("Switch RC MDM Failed! mdm '{}' is unsupported.", mdmName);
                return ScriptResult.FAILED;
            }
            rcSwitcher.onConfigurationSet(ConfigurationUtils.withSingleMdm(configuration, mdmOptional.get()));
        }

        if (!rcNull) {
            rcSwitcher.onRcApiChanged(rcOptional.get());
        }

        reloadSettings();

        return ScriptResult.OK;
    }
}
