/*
 * Handles the activate-license script command. execute checks that at least one argument is
 * present, then passes the first argument as the license key to LicenseActivationManager and
 * reports OK. With no arguments it logs an error and returns FAILED without touching the manager.
 */
package commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.license.LicenseActivationManager;

import app.script.CommandRunner;
import app.script.ScriptResult;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Command pattern to handle a activate license request.
 */
public final class ActivateLicenseCommand implements CommandRunner {
    public static final Companion COMPANION = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(ActivateLicenseCommand.class);

    public static final String ACTIVATE_LICENSE_COMMAND = "activate_license";
    private static final int MIN_ARGS = 1;

    private final LicenseActivationManager licenseActivationManager;

    @Inject
    public ActivateLicenseCommand(LicenseActivationManager licenseActivationManager) {
        this.licenseActivationManager = licenseActivationManager;
    }

    /**
     * Reports OK as soon as the manager call returns, so the outcome of the activation itself is
     * not part of the returned result.
     */
    private ScriptResult activateLicense(String str) {
        this.licenseActivationManager.activateLicense(str);
        ScriptResult scriptResult = ScriptResult.OK;
        return scriptResult;
    }


    @Override
    public ScriptResult execute(String[] args) {
        // Only args[0] is used and extra arguments are ignored, so "activate_license KEY extra"
        // activates KEY.
        if (args.length < 1) {
            LOG.error("Command {} requires a license key", ACTIVATE_LICENSE_COMMAND);

            ScriptResult scriptResult = ScriptResult.FAILED;
            return scriptResult;
        }
        return activateLicense(args[0]);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** Define a private constructor for the companion object*/
        private Companion() {}
    }
}
