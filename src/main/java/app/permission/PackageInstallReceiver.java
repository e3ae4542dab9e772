/*
 * On package installed or changed messages, grants the permissions the package requests that are
 * not yet granted, then applies its app catalog decisions. The policy setting gates all of this.
 * When it is enabled, the package name from the message is queued on the executor. The queued work
 * looks up the requested permissions, grants each one the catalog does not manage, and finally has
 * the applier apply the full catalog map. Catalog entries therefore take precedence: their keys
 * are skipped in the blanket grant and set by the applier afterwards.
 */
package app.permission;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import app.catalog.PermissionDecision;
import executors.ExecutorQualifier;
import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({@Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED"), @Subscription("net.quaritor.mobicontrol.PACKAGE_CHANGED")})
public class PackageInstallReceiver implements MessageReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(PackageInstallReceiver.class);

    private static final String PACKAGE_SCHEME = "package";

    private final AppPermissionApplier applier;
    private final PackageManager packageManager;
    private final PermissionGrantService grantService;
    private final Executor executor;
    private final SettingsStorage settings;

    // Read as a boolean; when no boolean value is present, auto grant counts as enabled.
    private static final SettingsKey POLICY_SETTING = SettingsKey.of("APK_PERMISSION_POLICY", "GRANT_EXPLICITLY"); //APK auto grants permissions enabled by default

    @Inject
    public PackageInstallReceiver(PackageManager packageManager,
                                  PermissionGrantService permissionGrantService,
                                  @ExecutorQualifier Executor executor,
                                  SettingsStorage settings,
                                  AppPermissionApplier applier) {
        this.packageManager = packageManager;
        this.grantService = permissionGrantService;
        this.executor = executor;
        this.settings = settings;
        this.applier = applier;
    }

    // Returns an empty list when the package is not found or its package info lacks either array.
    // The loop indexes both arrays with the same i, so it relies on the flags array being at least
    // as long as the names array.
    private List<String> getRequestedPermissions(String packageName) {
        PackageInfo packageInfo = null;
        ArrayList<String> permissions = new ArrayList<>();
        try {
            packageInfo = this.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("Package not found {}", packageName, e);
        }
        if (!(packageInfo == null || packageInfo.requestedPermissions == null || packageInfo.requestedPermissionsFlags == null)) {
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                // skip permissions that are already granted
                if ((packageInfo.requestedPermissionsFlags[i] & 2) == 0) {
                    permissions.add(packageInfo.requestedPermissions[i]);
                }
            }
        }
        // background location is granted last
        if (permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        return permissions;
    }

    private void grantRequestedPermissions(String packageName) {
        List<String> requestedPermissions = getRequestedPermissions(packageName);
        // Null when the package has no catalog entry, in which case every requested permission is
        // granted.
        Map<String, PermissionDecision> permissions = this.applier.getPermissions(packageName);
        for (String permission : requestedPermissions) {
            try {
                if (permissions == null || !permissions.containsKey(permission)) {
                    this.grantService.grantPermission(packageName, permission);
                    LOG.debug("Grant {} to {}", permission, packageName);
                } else {
                    LOG.debug("Managed by app catalog, permission: {} for {}", permission, packageName);
                }
            } catch (PermissionException | IllegalArgumentException e) {
                LOG.debug("Failed to grant permission: {}", e.getMessage());
            }
        }
        // Runs after the blanket grants, so catalog decisions are applied last for the keys they
        // manage.
        this.applier.applyPackagePermissions(packageName);
    }

    private boolean isAutoGrantEnabled() {
        return this.settings.getValue(POLICY_SETTING).getBoolean().or(Boolean.TRUE).booleanValue();
    }

    private void handlePackage(String packageName) {
        grantRequestedPermissions(packageName);
    }

    @Override
    public void receive(Message2 message2) {
        if (!isAutoGrantEnabled()) {
            LOG.debug("Automatically grant permissions to 3rd party apks is off");
            return;
        }
        final String string = message2.getExtras().getString("package", "");
        LOG.debug("Package installed or updated {}", string);
        this.executor.execute(() -> this.handlePackage(string));
    }
}
