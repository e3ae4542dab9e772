/*
 * Script command that sets the runtime permission policy through the policy manager, based on its
 * first argument: prompt, grant or deny, matched case-insensitively. It returns OK on success and
 * FAILED for a missing argument, an unknown value or a runtime failure.
 */
package app.permission;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionPolicyCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(PermissionPolicyCommand.class);
    public static final String SET_POLICY_COMMAND = "afw_set_permission_policy";

    private static final int ONE_CODE = 1;

    private static final int ZERO_CODE = 0;

    private static final String PROMPT_ARG = "prompt";
    private static final String GRANT_ARG = "grant";
    private static final String DENY_ARG = "deny";

    private final PermissionPolicyManager policyManager;


    @Inject
    public PermissionPolicyCommand(PermissionPolicyManager policyManager) {
        this.policyManager = policyManager;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        // ONE_CODE serves here as the minimum argument count; any extra arguments are ignored.
        if (args.length >= ONE_CODE) {
            String grantState = args[0];
            try {
                if (PROMPT_ARG.equalsIgnoreCase(grantState)) {
                    policyManager.setPrompt();
                } else if (GRANT_ARG.equalsIgnoreCase(grantState)) {
                    policyManager.setAutoGrant();
                } else if (DENY_ARG.equalsIgnoreCase(grantState)) {
                    policyManager.setAutoDeny();
                } else {
                    // Thrown on purpose so an unknown value goes through the same catch, log and
                    // FAILED path as a failure in the manager.
                    throw new IllegalArgumentException("Unrecognized permission policy: " + grantState);
                }
                return ScriptResult.OK;
            } catch (RuntimeException e) {
                LOG.error("failed to set permission policy: {}", grantState, e);
                return ScriptResult.FAILED;
            }
        } else {
            LOG.error("not enough arguments");
            return ScriptResult.FAILED;
        }
    }
}
