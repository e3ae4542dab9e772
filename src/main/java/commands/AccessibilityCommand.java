/*
 * Runs as a script command that asks the accessibility service permission handler whether the
 * permission is granted and, if not, asks it to grant the permission. If the handler still reports
 * the permission missing right after that request, the command passes itself to the change watcher
 * through onPermissionGranted. Later, permissionGranted, or stillNeedsPermission once the handler
 * reports the grant, passes it to the watcher's onPermissionRevoked. Both collaborators are
 * injected under the same binding name. Every path through execute that completes returns OK,
 * whatever the outcome of the grant.
 */
package commands;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.permission.PermissionChangeListener;
import app.permissions.ManagedPermissionType;
import app.permissions.PermissionHandler;
import app.permissions.PermissionListener;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests the accessibility service permission for the agent.
 */
public class AccessibilityCommand implements CommandRunner, PermissionListener {

    /**
     * Command name.
     */
    public static final String NAME = "enable_accessibility";

    private static final Logger LOGGER = LoggerFactory.getLogger(AccessibilityCommand.class);

    /**
     * Receives this command as a listener when the request does not take effect at once, and again
     * from the callbacks below once it does.
     */
    private final PermissionChangeListener watcher;
    private final PermissionHandler permissionManager;

    @Inject
    public AccessibilityCommand(@Named("accessibility_service") final PermissionHandler permissionManager,
                                @Named("accessibility_service") final PermissionChangeListener accessibilityServiceWatcher) {
        this.watcher = accessibilityServiceWatcher;
        this.permissionManager = permissionManager;
    }

    private ScriptResult requestAccessibilityPermission() {
        if (permissionManager.isGranted()) {
            LOGGER.info("agent already have the required [{}] permission", ManagedPermissionType.APP_ACCESSIBILITY_SERVICE);
        } else {
            LOGGER.info("request [{}] permission", ManagedPermissionType.APP_ACCESSIBILITY_SERVICE);
            permissionManager.grant();
            // The grant is checked again at once because the request may not apply straight away.
            // Only a request that still shows as missing hands the command to the watcher.
            if (!permissionManager.isGranted()) {
                LOGGER.info("silent request failed for [{}], add to watcher", ManagedPermissionType.APP_ACCESSIBILITY_SERVICE);
                watcher.onPermissionGranted(this);
            }
        }
        return ScriptResult.OK;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        return requestAccessibilityPermission();
    }

    @Override
    public void permissionGranted(final ManagedPermissionType permissionType) {
        LOGGER.debug("apps permission granted: {}", permissionType);
        // On a grant callback the command passes itself to onPermissionRevoked, the same call
        // stillNeedsPermission makes once the permission is present.
        watcher.onPermissionRevoked(this);
    }

    @Override
    public void permissionRevoked(final ManagedPermissionType permissionType) {
        LOGGER.debug("apps permission revoked: {}", permissionType);
    }

    @Override
    public boolean stillNeedsPermission(final ManagedPermissionType requestedPermission) {
        // Answers from the handler's current state, not from the permission type argument. A true
        // result leaves the watcher untouched.
        if (permissionManager.isGranted()) {
            watcher.onPermissionRevoked(this);
            return false;
        }
        return true;
    }
}
