/*
 * Script command that reapplies the current lockdown profile. It reads the profile from the HTML
 * provider and passes it to the controller, ignoring the arguments. A ProfileSwitchException is
 * wrapped in a ShebangException; otherwise it returns OK.
 */
package lockdown;

import javax.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import app.lockdown.ProfileSwitchException;

import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;

/**
 * Reapplies the restrictions of the current lockdown profile.
 */
public class RefreshLockdownCommand implements CommandRunner {
    /**
     * Package-private name under which the command is looked up.
     */
    static final String COMMAND_NAME = "refreshlockdownrestrictions";
    private final LockdownController3 restrictionsHandler;

    private final LockdownHtmlProvider profileProvider;

    @Inject
    public RefreshLockdownCommand(
            LockdownController3 restrictionsHandler,
            LockdownHtmlProvider profileProvider) {
        this.restrictionsHandler = restrictionsHandler;
        this.profileProvider = profileProvider;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        KioskProfile kioskProfile = profileProvider.getProfile();
        try {
            restrictionsHandler.applyProfile(kioskProfile);
        } catch (ProfileSwitchException e) {
            // The original exception is kept as the cause.
            throw new ShebangException("Failed to handle lockdown profile change", e);
        }

        return ScriptResult.OK;
    }
}
