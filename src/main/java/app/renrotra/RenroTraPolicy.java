/*
 * Pushes the delegated scopes kept in storage to the device policy handler and records which ones
 * took effect. apply gets its map from storage, which adds an empty value for each package applied
 * before but no longer configured, so those packages are cleared. Packages whose app catalog entry
 * carries its own scopes are skipped and left to the catalog path. The applied record is what wipe
 * later clears.
 */
package app.renrotra;

import app.catalog.AppCatalogEntry;
import app.feature.Feature;
import app.feature.FeatureException;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * RenroTraPolicy feature class.
 * <p>
 * {@link #apply()} set delegated scopes
 * {@link #rollback()} do nothing
 * {@link #wipe()} remove delegated scopes with empty scopes list.
 * The applied scopes in storage are not deleted.
 */
@Subscriber
public class RenroTraPolicy implements Feature {
    private static final String SCOPE_SEPARATOR = ";";
    private static final String EMPTY_VALUE = "";

    private static final Logger LOG = LoggerFactory.getLogger(RenroTraPolicy.class);

    private final DevicePolicyManagerHandler devicePolicyManagerHandler;
    private final RenroTraStorage scopeStorage;
    private final AppCatalogCache appCatalogCache;

    @Inject
    public RenroTraPolicy(
            final DevicePolicyManagerHandler devicePolicyManagerHandler,
            final RenroTraStorage scopeStorage,
            final AppCatalogCache appCatalogCache) {
        this.devicePolicyManagerHandler = devicePolicyManagerHandler;
        this.scopeStorage = scopeStorage;
        this.appCatalogCache = appCatalogCache;
    }

    private boolean hasAppCatalogScopes(String appId) {
        AppCatalogEntry appCatalogEntry = appCatalogCache.getEntryByAppId(appId);
        // A missing entry or an empty scope list means the catalog does not manage this package.
        return appCatalogEntry != null && !appCatalogEntry.getDelegatedScopes().isEmpty();
    }

    private static List<String> parseScopes(final String scopes) {
        final List<String> result = new ArrayList<>();
        if (!scopes.isEmpty()) {
            // For example, "a;b" gives [a, b]. The empty check matters because splitting "" would
            // yield [""] rather than an empty list. The returned list is fixed-size.
            return Arrays.asList(scopes.split(SCOPE_SEPARATOR));
        }
        return result;
    }

    @Override
    @Subscriptions(@Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    public void apply() throws FeatureException {
        // Only packages whose set call succeeded are added, so a failure leaves that package out
        // of the new applied record.
        final Map<String, String> appliedScopes = new HashMap<>();
        Map<String, String> scopesToApply = scopeStorage.getScopesToApply();
        for (Map.Entry<String, String> scopeToApply : scopesToApply.entrySet()) {
            final String appId = scopeToApply.getKey();
            final String scope = scopeToApply.getValue();
            // Skipped packages are also left out of the applied record, so wipe will not clear
            // them.
            if (hasAppCatalogScopes(appId)) {
                LOG.debug("Delegated scopes are managed through app catalog for package: {}", appId);
                continue;
            }
            if (devicePolicyManagerHandler.setDelegatedScopes(appId, parseScopes(scope))) {
                appliedScopes.put(appId, scope);
            }
        }

        // This replaces the whole applied record, including packages that were just cleared with
        // an empty value.
        scopeStorage.saveAppliedScopes(appliedScopes);
    }

    @Override
    @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    public void rollback() {
        LOG.debug("ignored");
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        // Clear delegated scopes for every package that had scopes applied
        Map<String, String> appliedScopes = scopeStorage.getAppliedScopes();
        for (Map.Entry<String, String> appliedScope : appliedScopes.entrySet()) {
            final String appId = appliedScope.getKey();
            // An empty scope list clears the delegation. A false result is only logged.
            if (!devicePolicyManagerHandler.setDelegatedScopes(appId, parseScopes(EMPTY_VALUE))) {
                LOG.debug("{} already removed", appId);
            }
        }
    }
}
