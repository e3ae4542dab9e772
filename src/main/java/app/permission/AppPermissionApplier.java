/*
 * Applies app catalog permission decisions to packages through the grant service, either when a
 * catalog entry changes or on demand for one package. Each decision maps to one grant service
 * call: allow grants, deny denies and prompt prompts, while NONE only logs. A new entry, or one
 * whose previous entry had no permissions, has all its permissions applied. An update applies only
 * the keys whose decision differs from the previous entry. The two public entry points are
 * synchronized on the instance, so a catalog change and a package apply never run at the same
 * time.
 */
package app.permission;

import com.google.inject.Inject;

import java.util.Map;
import java.util.Objects;

import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;

import app.catalog.AppCatalogEntry;
import app.catalog.PermissionDecision;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppPermissionApplier {

    public static final Companion Companion = new Companion();

    private final PermissionGrantService grantService;
    private final AppCatalogCache appCatalogCache;

    private static final String FAILED_GRANT_MSG = "Failed to grant permission: {}";
    private static final String NO_PERMISSIONS_MSG = "No permissions to manage for package: {}";
    private static final String APPLY_ALL_MSG = "Applying all permissions for package: {}";
    private static final String APPLY_PACKAGE_MSG = "Applying permissions for package: {}";

    private static final Logger LOG = LoggerFactory.getLogger(AppPermissionApplier.class);

    @Inject
    public AppPermissionApplier(PermissionGrantService permissionGrantService, AppCatalogCache appCatalogCache) {
        this.grantService = permissionGrantService;
        this.appCatalogCache = appCatalogCache;
    }

    /**
     * A PermissionException from the grant service is caught and logged at debug level, so one
     * failing permission does not stop the calling loops from applying the rest.
     */
    private final void applyPermission(String packageName, String permission, PermissionDecision permissionDecision) {
        try {
            switch (permissionDecision) {
                case ALLOW:
                    this.grantService.grantPermission(packageName, permission);
                    break;
                case DENY:
                    this.grantService.denyPermission(packageName, permission);
                    break;
                case PROMPT:
                    this.grantService.promptPermission(packageName, permission);
                    break;
                case NONE:
                    LOG.debug("Unsupported permissionState: {} for {}", permissionDecision, packageName);
                    break;
            }
        } catch (PermissionException e) {
            LOG.debug(FAILED_GRANT_MSG, e.getMessage());
        }
    }

    private final void applyAllPermissions(String packageName, Map<String, ? extends PermissionDecision> permissions) {
        for (Map.Entry<String, ? extends PermissionDecision> entry : permissions.entrySet()) {
            String permission = entry.getKey();
            PermissionDecision value = entry.getValue();
            LOG.debug("Applying for package: {}, permission: {}, permissionState: {}", packageName, permission, value.name());
            applyPermission(packageName, permission, value);
        }
    }

    /**
     * Compares each current decision with the previous one using ==, which for enum constants is
     * identity. A key absent from the previous map gives null, which never matches, so new keys
     * are applied. Keys found only in the previous map are ignored, so a removed permission is not
     * reset. Example: current {CAMERA=ALLOW, SMS=DENY} against previous {CAMERA=ALLOW} applies
     * only SMS.
     */
    private final void applyChangedPermissions(String packageName, Map<String, ? extends PermissionDecision> permissions, Map<String, ? extends PermissionDecision> previousPermissions) {
        for (Map.Entry<String, ? extends PermissionDecision> entry : permissions.entrySet()) {
            String key = entry.getKey();
            PermissionDecision value = entry.getValue();
            PermissionDecision permissionDecision = previousPermissions.get(key);
            if (value == permissionDecision) {
                LOG.debug("No change in permission state, skip apply permission: {} for package: {}", key, packageName);
            } else {
                LOG.debug("Change in permission state, apply permission: {} for package: {}", key, packageName);
                applyPermission(packageName, key, value);
            }
        }
    }

    /**
     * Returns null, not an empty map, when the cache has no entry for the id, so callers must
     * handle null.
     */
    private final Map<String, PermissionDecision> getCatalogPermissions(String appId) {
        AppCatalogEntry entryByAppId = this.appCatalogCache.getEntryByAppId(appId);
        if (entryByAppId != null) {
            return entryByAppId.getPermissions();
        }
        return null;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public final synchronized void onCatalogEntryChanged(boolean isNewEntry, AppCatalogEntry currentEntry, AppCatalogEntry previousEntry) {
        String appTitle = currentEntry.getAppTitle();
        Map<String, PermissionDecision> permissions = currentEntry.getPermissions();
        // An empty current map returns before the previous entry is looked at, so nothing is
        // applied even if the previous entry had permissions.
        if (permissions.isEmpty()) {
            LOG.debug(NO_PERMISSIONS_MSG, appTitle);
            return;
        }
        Map<String, PermissionDecision> permissions2 = previousEntry != null ? previousEntry.getPermissions() : null;
        if (isNewEntry || permissions2 == null || permissions2.isEmpty()) {
            LOG.debug(APPLY_ALL_MSG, appTitle);
            applyAllPermissions(appTitle, permissions);
            return;
        }
        // Reaching here means previousEntry is non-null and has permissions; when the titles
        // differ, the change is only logged and no permission is applied.
        if (!Objects.equals(currentEntry.getAppTitle(), previousEntry.getAppTitle())) {
            LOG.debug("App catalog entries are different, currentEntry.appId: {}, previousEntry.appId: {}",
                    currentEntry.getAppTitle(), previousEntry.getAppTitle());
        } else {
            LOG.debug(APPLY_PACKAGE_MSG, appTitle);
            applyChangedPermissions(appTitle, permissions, permissions2);
        }
    }

    /**
     * Returns the catalog map it applied, which is null when the package has no catalog entry.
     */
    public final synchronized Map<String, PermissionDecision> applyPackagePermissions(String packageName) {
        Map<String, PermissionDecision> permissions = getCatalogPermissions(packageName);
        if (permissions == null || permissions.isEmpty()) {
            LOG.debug(NO_PERMISSIONS_MSG, packageName);
        } else {
            LOG.debug(APPLY_ALL_MSG, packageName);
            applyAllPermissions(packageName, permissions);
        }
        return permissions;
    }

    public final Map<String, PermissionDecision> getPermissions(String packageName) {
        return getCatalogPermissions(packageName);
    }
}
