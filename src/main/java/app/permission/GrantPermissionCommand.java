/*
 * Script command that sets one package's permission grant state through the grant service, taking
 * the package name, permission and state as its first three arguments. The state is matched
 * case-insensitively: allow grants, deny denies and default prompts. A successful call also marks
 * the catalog settings to force permissions to be applied.
 */
package app.permission;

import com.google.inject.Inject;

import app.catalog.AppCatalogSettings;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrantPermissionCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(GrantPermissionCommand.class);
    public static final String GRANT_STATE_COMMAND = "afw_set_permission_grant_state";

    private static final int MIN_ARGUMENTS = 3;

    private static final String ALLOW_ARG = "allow";
    private static final String DENY_ARG = "deny";
    private static final String DEFAULT_ARG = "default";

    private final PermissionGrantService permissionGrantService;
    private final AppCatalogSettings settings;

    @Inject
    public GrantPermissionCommand(PermissionGrantService permissionGrantService,AppCatalogSettings settings) {
        this.permissionGrantService = permissionGrantService;
        this.settings = settings;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        try {
            // Arguments beyond the third are ignored; with fewer than three, control falls through
            // to the warning and the command returns FAILED.
            if (args.length >= MIN_ARGUMENTS) {
                String packageName = args[0];
                String permission = args[1];
                String grantState = args[2];
                if (ALLOW_ARG.equalsIgnoreCase(grantState)) {
                    permissionGrantService.grantPermission(packageName, permission);
                } else if (DENY_ARG.equalsIgnoreCase(grantState)) {
                    permissionGrantService.denyPermission(packageName, permission);
                } else if (DEFAULT_ARG.equalsIgnoreCase(grantState)) {
                    permissionGrantService.promptPermission(packageName, permission);
                } else {
                    LOG.warn("unrecognized grant state argument: '{}'", grantState);
                    return ScriptResult.FAILED;
                }
                // Set only after a grant service call succeeds; a PermissionException skips this
                // line and the command returns FAILED.
                settings.setForceApplyPermissions(true);
                return ScriptResult.OK;
            }
            LOG.warn("not enough arguments");
        } catch (PermissionException e) {
            LOG.error("Failed to grant permission", e);
        }
        return ScriptResult.FAILED;
    }
}
