/*
 * Handles a script command that names an app-ops style permission in its first argument. execute
 * maps that name to a ManagedPermissionType, and dispatchRequest then either sets the permission
 * for a named package (three or more arguments) or requests it for the agent itself. Each type is
 * served by an injected PermissionHandler and, for requests, a PermissionChangeListener, both
 * looked up in two fixed maps. When a silent grant does not take, the command passes itself to the
 * listener's onPermissionGranted; later, permissionGranted and stillNeedsPermission call
 * onPermissionRevoked(this) once the permission is held. A request made within five minutes of the
 * stored enroll time also requests storage management, once per instance.
 */
package commands;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.permission.PermissionChangeListener;
import app.permissions.EnrollmentStatus;
import app.permissions.ManagedPermissionType;
import app.permissions.PermissionHandler;
import app.permissions.PermissionListener;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs special permission (app ops) requests.
 * With three arguments (permission, "allow" or another value, package) the permission is set for the
 * package directly; otherwise it is requested, and a watcher is registered if the silent request fails.
 */
public class AppOpsPermissionCommand implements CommandRunner, PermissionListener {
    public static final String COMMAND_NAME = "request_appops_permission";

    private static final int MIN_ARGS = 1;
    private static final int GRANT_ARG_COUNT = 3;
    private static final String ALLOW = "allow";
    private static final int REVOKE_ARG_COUNT = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(AppOpsPermissionCommand.class);
    private static final Long GRANT_WINDOW_MILLIS = 5 * 60 * 1000L;// 5 minutes

    /**
     * Set the first time the enroll-time window triggers the extra storage request and never
     * reset, so that extra request happens at most once per instance and the nested call in
     * requestPermission cannot recurse again.
     */
    private boolean requestedOnce;

    /**
     * Holds handlers for six types, while watchers holds only five; requestPermission needs both,
     * so REQUEST_INSTALL_PACKAGES can only be set through the three-argument form.
     */
    private final Map<ManagedPermissionType, PermissionHandler> handlers;
    /**
     * A plain request for a type missing here, such as REQUEST_INSTALL_PACKAGES, is logged as
     * unknown and returns FAILED.
     */
    private final Map<ManagedPermissionType, PermissionChangeListener> watchers;
    private final EnrollmentStatus grantTimeStore;

    @Inject
    public AppOpsPermissionCommand(
            @Named("draw_over") PermissionHandler drawOverHandler,
            @Named("draw_over") PermissionChangeListener drawOverListener,
            @Named("access_notification") PermissionHandler accessNotificationHandler,
            @Named("access_notification") PermissionChangeListener accessNotificationListener,
            @Named("usage_stats") PermissionHandler usageStatsHandler,
            @Named("usage_stats") PermissionChangeListener usageStatsListener,
            @Named("write_settings") PermissionHandler writeSettingsHandler,
            @Named("write_settings") PermissionChangeListener writeSettingsListener,
            @Named("manage_external_storage") PermissionHandler manageExternalStorageHandler,
            @Named("manage_external_storage") PermissionChangeListener manageExternalStorageListener,
            @Named("request_install_packages") PermissionHandler requestInstallPackagesHandler,
            EnrollmentStatus enrollmentStatus) {

        // ImmutableMap rejects null values and duplicate keys, so an injected null handler or a
        // repeated type makes construction fail instead of a later lookup.
        this.handlers = ImmutableMap.<ManagedPermissionType, PermissionHandler>builder()
                .put(ManagedPermissionType.APP_DRAW_OVER, drawOverHandler)
                .put(ManagedPermissionType.APP_ACCESS_NOTIFICATION, accessNotificationHandler)
                .put(ManagedPermissionType.APP_USAGE_STATS, usageStatsHandler)
                .put(ManagedPermissionType.APP_WRITE_SETTINGS, writeSettingsHandler)
                .put(ManagedPermissionType.APP_MANAGE_STORAGE, manageExternalStorageHandler)
                .put(ManagedPermissionType.REQUEST_INSTALL_PACKAGES, requestInstallPackagesHandler)
                .build();

        this.watchers = ImmutableMap.<ManagedPermissionType, PermissionChangeListener>builder()
                .put(ManagedPermissionType.APP_DRAW_OVER, drawOverListener)
                .put(ManagedPermissionType.APP_ACCESS_NOTIFICATION, accessNotificationListener)
                .put(ManagedPermissionType.APP_USAGE_STATS, usageStatsListener)
                .put(ManagedPermissionType.APP_WRITE_SETTINGS, writeSettingsListener)
                .put(ManagedPermissionType.APP_MANAGE_STORAGE, manageExternalStorageListener)
                .build();

        this.grantTimeStore = enrollmentStatus;
    }

    private ScriptResult dispatchRequest(String[] arguments, ManagedPermissionType type) {
        // An argument array of length 2 still takes the request path, and its second element is
        // ignored; at length 3 or more the permission is set for the package, and elements past
        // index 2 are ignored.
        if (arguments.length >= GRANT_ARG_COUNT) {
            return grantPermission(arguments, type);
        } else {
            return requestPermission(type);
        }
    }

    private ScriptResult requestPermission(ManagedPermissionType type) {
        if (handlers.containsKey(type) && watchers.containsKey(type)) {
            PermissionHandler handler = handlers.get(type);
            PermissionChangeListener listener = watchers.get(type);

            // If the permission is already held, nothing is requested and the listener is not
            // called.
            if (handler.isGranted()) {
                LOGGER.info("agent already have the required [{}] permission", type);
            } else {
                LOGGER.info("request [{}] permission", type);
                handler.grant();
                // The state is read again after grant() because the grant may not take effect
                // silently; only in that case is this command handed to the listener.
                if (!handler.isGranted()) {
                    LOGGER.info("silent request failed for [{}], add to watcher", type);
                    listener.onPermissionGranted(this);
                }
            }

            // Checked on every known type, including when the permission was already held.
            // requestedOnce is set before the nested call, so that call skips this branch. Its
            // result is ignored, and if type is already APP_MANAGE_STORAGE the same permission is
            // simply requested a second time.
            if (recentlyGranted() && !requestedOnce) {
                this.requestedOnce = true;
                requestPermission(ManagedPermissionType.APP_MANAGE_STORAGE); // within the grant window, also request storage management once
            }
            // OK means the type was known, not that the permission is now held.
            return ScriptResult.OK;
        } else {
            LOGGER.error("unknown appOps permission type to handle: {}", type);
            return ScriptResult.FAILED;
        }
    }

    private ScriptResult grantPermission(String[] arguments, ManagedPermissionType type) {
        // Only the handler map is consulted, so this path also serves REQUEST_INSTALL_PACKAGES,
        // which has no watcher.
        if (!handlers.containsKey(type)) {
            LOGGER.error("unknown appOps permission : {}", type);
            return ScriptResult.FAILED;
        }
        PermissionHandler handler = handlers.get(type);
        try {
            // arguments[2] is the package and arguments[1] the mode; only the exact lowercase
            // "allow" grants, and any other value, such as "deny" or "Allow", sets it to not
            // granted.
            handler.setGranted(arguments[2], ALLOW.equals(arguments[1]));
            return ScriptResult.OK;
        } catch (UnsupportedOperationException ex) {
            LOGGER.info("Error encountered while granting {} to package {} as {}"
                    , arguments[0], arguments[2], ex.getMessage());
            return ScriptResult.FAILED;
        }
    }

    private boolean recentlyGranted() {
        long grantTime = grantTimeStore.getEnrollTime();
        // For example, an enroll time 180000 ms ago gives 180000 < 300000, which is true, while
        // 300000 ms or more ago is false; an enroll time in the future gives a negative difference
        // and also counts as within the window.
        return System.currentTimeMillis() - grantTime < GRANT_WINDOW_MILLIS;
    }

    @Override
    public ScriptResult execute(final String[] arguments) throws ShebangException {
        if (arguments.length < MIN_ARGS) {
            LOGGER.error("not enough parameters for {} command", COMMAND_NAME);
            return ScriptResult.FAILED;
        }

        String appOpsPermission = arguments[0];
        ManagedPermissionType type = ManagedPermissionType.fromPermissionName(appOpsPermission);
        // A name that maps to UNKNOWN fails here, before any handler is touched.
        if (type == ManagedPermissionType.UNKNOWN) {
            LOGGER.error("the [{}] permission is not supported", appOpsPermission);
            return ScriptResult.FAILED;
        } else {
            return dispatchRequest(arguments, type);
        }
    }

    /**
     * The matching watcher gets onPermissionRevoked(this), the counterpart of the
     * onPermissionGranted(this) call made when a silent grant failed; types without a watcher are
     * only logged.
     */
    @Override
    public void permissionGranted(ManagedPermissionType type) {
        LOGGER.debug("apps permission granted: {}", type);
        if (watchers.containsKey(type)) {
            watchers.get(type).onPermissionRevoked(this);
        }
    }

    /**
     * A revocation is only logged; no new request is started.
     */
    @Override
    public void permissionRevoked(ManagedPermissionType type) {
        LOGGER.debug("apps permission revoked: {}", type);
    }

    /**
     * Returns true only for a known type whose handler still reports not granted. A granted type
     * also gets onPermissionRevoked(this) on its watcher, and an unknown type returns false.
     */
    @Override
    public boolean stillNeedsPermission(ManagedPermissionType type) {
        if (handlers.containsKey(type) && watchers.containsKey(type)) {
            PermissionHandler handler = handlers.get(type);
            PermissionChangeListener listener = watchers.get(type);

            if (handler.isGranted()) {
                listener.onPermissionRevoked(this);
                return false;
            } else {
                return true;
            }
        } else {
            LOGGER.error("unknown appOps permission type to handle: {}", type);
            return false;
        }
    }
}
