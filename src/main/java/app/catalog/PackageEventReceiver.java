/*
 * Reacts to package install, package uninstall and agent wipe messages from the message bus,
 * keeping the stored script-execution records in step with the device. An install of a package
 * known to the catalog cache queues its post-install script through ScriptExecutionManager. An
 * uninstall deletes stored execution records so scripts can run again after a reinstall, and a
 * wipe deletes all records. The cache lookup by package name decides which branch applies.
 */
package app.catalog;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

@Subscriber
public final class PackageEventReceiver {
    private final ScriptExecutionManager scriptExecutionManager;
    private final AppCatalogScriptExecutionDao scriptExecutorStorage;
    private final AppCatalogCache appCatalogCache;
    private static final Logger LOG;
    public static final PackageEventReceiver.Companion Companion;

    @Inject
    public PackageEventReceiver(ScriptExecutionManager scriptExecutionManager, AppCatalogScriptExecutionDao appCatalogScriptExecutorStorage, AppCatalogCache appCatalogCache) {
        Intrinsics.checkNotNullParameter(scriptExecutionManager, "scriptExecutionManager");
        Intrinsics.checkNotNullParameter(appCatalogScriptExecutorStorage, "appCatalogScriptExecutorStorage");
        Intrinsics.checkNotNullParameter(appCatalogCache, "appCatalogCache");
        this.scriptExecutionManager = scriptExecutionManager;
        this.scriptExecutorStorage = appCatalogScriptExecutorStorage;
        this.appCatalogCache = appCatalogCache;
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED")})
    public final Unit onPackageInstalled(Message2 message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The package name is read from the message bundle under the key package; a missing key
        // ends the handler without any work.
        String packageName = message.getBundle().getString("package");
        if (packageName != null) {
            AppCatalogEntry entry = this.appCatalogCache.getEntryByAppId(packageName);
            if (entry != null) {
                // shouldEnqueue inside the manager may still skip the job if the script is absent,
                // already queued, running or already recorded.
                this.scriptExecutionManager.enqueuePostInstall(entry);
                return Unit.INSTANCE;
            }
        }
        // Null is returned both for a missing package name and for a package unknown to the cache;
        // Unit.INSTANCE is returned only after an enqueue attempt.
        return null;
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED")})
    public final void onPackageUninstalled(Message2 message) {
        Intrinsics.checkNotNullParameter(message, "message");
        String packageName = message.getBundle().getString("package");
        if (packageName != null && !StringsKt.isBlank(packageName)) {
            // An uninstall that is part of a replace keeps its records, so an app update does not
            // reset script history.
            if (message.getBundle().getBoolean("isReplacing")) {
                return;
            }

            AppCatalogEntry catalogEntry = this.appCatalogCache.getEntryByAppId(packageName);
            // Used only for the log line below, with a fixed text standing in for packages outside
            // the catalog.
            Object entryType = catalogEntry != null ? catalogEntry.getType() : null;
            if (entryType == null) {
                entryType = "not app catalog application";
            }

            LOG.debug("Handle package uninstall {} {}", packageName, entryType);
            if (catalogEntry == null) {
                this.scriptExecutorStorage.deleteByAppId(packageName);
            } else if (catalogEntry.getType().isPlayApp()) {
                this.scriptExecutorStorage.deleteByAppIdAndType(packageName, ScriptType.POST_INSTALL);
            } else {
                this.scriptExecutorStorage.deleteByAppId(packageName);
            }
        }
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    public final void onAgentWipe() {
        // Clears every stored execution record, so after a wipe every catalog script counts as not
        // yet executed.
        this.scriptExecutorStorage.deleteAll();
    }

    static {
        Logger logger = LoggerFactory.getLogger(PackageEventReceiver.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        LOG = logger;
        Companion = new PackageEventReceiver.Companion((DefaultConstructorMarker)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
