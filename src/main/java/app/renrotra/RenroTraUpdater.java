/*
 * Keeps device delegated scopes in line with the app catalog through two entry points.
 * onScopesChanged compares an entry's new scopes with its previous ones and with what the device
 * currently reports, and only calls the device policy handler when something differs.
 * onPackageInstalled applies the catalog scopes for a package when it is installed. The public
 * entry points and the catalog helper are synchronized on the instance, so an install event and a
 * change callback cannot interleave their reads and writes.
 */
package app.renrotra;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;

import app.catalog.AppCatalogEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public final class RenroTraUpdater implements RenroTraApplier {

    private static final Logger LOG = LoggerFactory.getLogger(RenroTraUpdater.class);

    private final DevicePolicyManagerHandler devicePolicyManagerHandler;
    private final AppCatalogCache appCatalogCache;

    @Inject
    public RenroTraUpdater(
            final DevicePolicyManagerHandler devicePolicyManagerHandler,
            final AppCatalogCache appCatalogCache) {
        this.devicePolicyManagerHandler = devicePolicyManagerHandler;
        this.appCatalogCache = appCatalogCache;
    }

    /**
     * The handler's result is only logged, and a failed call is not retried.
     */
    private void applyScopes(String packageName, List<String> delegatedScopes) {
        boolean result = devicePolicyManagerHandler.setDelegatedScopes(packageName, delegatedScopes);
        LOG.debug("Apply delegatedScopes: {}, package: {}, result: {}", delegatedScopes, packageName, result);
    }

    private synchronized void applyCatalogScopes(final String packageName) {
        if (packageName.isEmpty()) {
            LOG.debug("Package name is empty");
            return;
        }

        AppCatalogEntry appCatalogEntry = appCatalogCache.getEntryByAppId(packageName);
        if (appCatalogEntry == null) {
            LOG.debug("App catalog entry is null for package: {}", packageName);
            return;
        }

        List<String> scopes = appCatalogEntry.getDelegatedScopes();
        // An empty catalog list does nothing here; it does not clear scopes that are already set.
        if (!scopes.isEmpty()) {
            LOG.debug("Applying delegated scope for package: {}", packageName);
            applyScopes(packageName, scopes);
        } else {
            LOG.debug("No delegated scopes to apply for package: {}", packageName);
        }
    }

    @Override
    public synchronized void onScopesChanged(AppCatalogEntry currentEntry, AppCatalogEntry previousEntry) {

        String packageName = currentEntry.getAppTitle();

        List<String> newScopes = currentEntry.getDelegatedScopes();
        List<String> previousScopes = previousEntry != null ? previousEntry.getDelegatedScopes() : null;
        // A missing previous entry counts as having had no scopes.
        List<String> appliedScopes = previousScopes == null ? Collections.emptyList() : previousScopes;

        // Empty before and after, so there is nothing to set or remove.
        if (newScopes.isEmpty() && appliedScopes.isEmpty()) {
            LOG.debug("No delegated scopes to apply for package: " + packageName);
            return;
        }

        // The previous entry had scopes and the new one has none, so they are cleared with an
        // empty list.
        if (newScopes.isEmpty()) {
            LOG.debug("Removing delegated scopes for package: " + packageName);
            applyScopes(packageName, Collections.emptyList());
            return;
        }


        List<String> currentScopes = devicePolicyManagerHandler.getDelegatedScopes(packageName);
        // Compares the lists as an unordered match: current [a, b] and new [b, a] count as already
        // applied, so no call is made.
        boolean isCorrectScopesApplied = (currentScopes.size() == newScopes.size()) && currentScopes.containsAll(newScopes);
        LOG.debug("packageName: {}\nappliedScopes: {}\ncurrentScopes: {}", packageName, currentScopes, newScopes);
        if (isCorrectScopesApplied) {
            LOG.debug("Current delegated scopes are already applied for package: " + packageName);
            return;
        }

        LOG.debug("Updating delegated scopes for package: " + packageName);
        applyScopes(packageName, newScopes);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public final void onPackageInstalled(Message2 message) {
        LOG.debug("Package installed called");

        // A missing "package" extra becomes "", which applyCatalogScopes ignores.
        String packageName = message.getExtraData().getString("package", "");
        applyCatalogScopes(packageName);
    }
}
