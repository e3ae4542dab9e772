/*
 * Script command registered under the name afw_provision. Running it calls cancel on the
 * provisioning controller and reports OK every time, whatever arguments it receives.
 */
package afw.provisioning;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import afw.amapi.ProvisioningController;

public class AfwProvisionCommand implements CommandRunner {
    public static final String COMMAND_NAME = "afw_provision";

    private final ProvisioningController provisioner;

    @Inject
    public AfwProvisionCommand(ProvisioningController provisioner) {
        this.provisioner = provisioner;
    }

    @Override
    public ScriptResult execute(String[] strings)
            throws ShebangException {
        provisioner.cancel();
        return ScriptResult.OK;
    }
}
