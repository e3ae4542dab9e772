/*
 * An AppConfigManager that, when app configuration is applied to one of three watched packages,
 * sends that package's receiver an explicit broadcast carrying the
 * application-restrictions-changed action. Every constructor argument except the Context passes
 * straight to AppConfigManager; the Context is kept only to send the broadcast. Entries for any
 * other package produce no broadcast from onApplied.
 */
package appconfig;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.MapsKt;

import kotlin.TuplesKt;

import kotlinx.coroutines.CoroutineScope;

import app.catalog.AppCatalogEntry;
import app.catalog.provider.CatalogSource;
import app.messagebus.MessageBus;
import app.uri.TypedStore;

public final class ZebraOemConfigHandler extends AppConfigManager {

    public static final String ZEBRA_COMMON_PACKAGE = "com.zebra.oemconfig.common";
    private static final String VENDING_RESTRICTIONS_ACTION = "com.android.vending.APPLICATION_RESTRICTIONS_CHANGED";
    private static final String ZEBRA_COMMON_RECEIVER = "com.zebra.oemconfig.common.BootCompleteReceiver";
    public static final String ZEBRA_RELEASE_PACKAGE = "com.zebra.oemconfig.release";
    private static final String ZEBRA_RELEASE_RECEIVER = "com.zebra.oemconfig.release.BootCompleteReceiver";
    public static final String ZEBRA_ENROLLMENT_PACKAGE = "com.zebra.enrollmentmgr";
    private static final String ZEBRA_ENROLLMENT_RECEIVER = "com.zebra.enrollmentmgr.CspReceiver";

    public static final Companion Companion = new Companion();

    private static final Logger logger = LoggerFactory.getLogger(ZebraOemConfigHandler.class);

    private final Context context;

    /**
     * Maps each watched package name to the fully qualified receiver class inside it; the key set
     * also defines which entries are watched.
     */
    private static final Map<String, String> packageReceiverMap = MapsKt.mapOf(TuplesKt.to(ZEBRA_COMMON_PACKAGE, ZEBRA_COMMON_RECEIVER), TuplesKt.to(ZEBRA_RELEASE_PACKAGE, ZEBRA_RELEASE_RECEIVER), TuplesKt.to(ZEBRA_ENROLLMENT_PACKAGE, ZEBRA_ENROLLMENT_RECEIVER));

    @Inject
    public ZebraOemConfigHandler(DevicePolicyManager devicePolicyManager, @Admin ComponentName deviceAdmin, AppConfigParser appConfigParser,
                                 Context context, CoroutineScope appScope, CatalogSource dispatcherProvider,
                                 Provider<TypedStore> bundleProvider, MessageBus messageBus) {
        super(devicePolicyManager, deviceAdmin, appConfigParser, appScope, dispatcherProvider, bundleProvider, messageBus);
        this.context = context;
    }

    /**
     * The entry's app title is compared with the package names, so it must hold the package name
     * exactly for a match.
     */
    private boolean isWatchedPackage(AppCatalogEntry entry) {
        return packageReceiverMap.containsKey(entry.getAppTitle());
    }

    @Override
    public void onApplied(AppCatalogEntry entry) {
        if (isWatchedPackage(entry)) {
            logger.debug("Send broadcast to " + entry.getAppTitle());
            Intent intent = new Intent();
            intent.setAction(VENDING_RESTRICTIONS_ACTION);
            // An explicit component targets only that receiver; getValue cannot throw here because
            // isWatchedPackage has already confirmed the key.
            intent.setComponent(new ComponentName(entry.getAppTitle(), MapsKt.getValue(packageReceiverMap, entry.getAppTitle())));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Empty holder with a private constructor, reachable only through the static Companion field.
     */
    public static final class Companion {
        private Companion() {

        }
    }
}
