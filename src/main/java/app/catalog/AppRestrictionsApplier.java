/*
 * Applies managed app configuration to a package as Android application restrictions. It extends
 * AppConfigManager, passing the parser, scope, store provider and message bus to it unchanged, and
 * overrides only applyBundle. It keeps the DevicePolicyManager for that final step.
 */
package app.catalog;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.admin.Admin;

import app.catalog.provider.CatalogSource;
import app.messagebus.MessageBus;
import app.uri.AndroidBundleWrapper;
import app.uri.TypedStore;

import appconfig.AppConfigManager;
import appconfig.AppConfigParser;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CoroutineScope;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppRestrictionsApplier extends AppConfigManager {
    private static final Logger LOG;

    public static final Companion Companion = new Companion(null);
    private final DevicePolicyManager policyManager;
    private final ComponentName deviceAdmin2;

    @Inject
    public AppRestrictionsApplier(DevicePolicyManager devicePolicyManager, @Admin ComponentName componentName, AppConfigParser appConfigParser, CoroutineScope appScope, CatalogSource dispatcherProvider, Provider<TypedStore> bundleProvider, MessageBus messageBus) {
        super(devicePolicyManager, componentName, appConfigParser, appScope, dispatcherProvider, bundleProvider, messageBus);
        this.policyManager = devicePolicyManager;
        this.deviceAdmin2 = componentName;

    }

    @Override
    public void applyBundle(final TypedStore bundle, final String packageName) {
        // A null bundle is logged and then ignored, which leaves the package's current
        // restrictions unchanged.
        LOG.debug("bundle received to be applied'{}'", bundle);
        if (bundle != null) {
            // Any non-null store must be an AndroidBundleWrapper, or this cast throws
            // ClassCastException.
            Bundle restrictions = ((AndroidBundleWrapper) bundle).toBundle();
            // With a null admin component, the platform authorizes the call through the caller's
            // application-restrictions delegation instead of an admin receiver. The new bundle
            // replaces the package's earlier restrictions.
            policyManager.setApplicationRestrictions(null, packageName, restrictions);
        }
    }

    static {
        Logger logger = LoggerFactory.getLogger(AppRestrictionsApplier.class);
        LOG = logger;
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
