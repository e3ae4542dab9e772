/*
 * Turns system broadcasts into message-bus messages on a background job queue. Callers enqueue
 * through the static enqueueWork overloads or the Enqueuer, which wrap the received broadcast as a
 * parcelable extra under DATA_INTENT and submit it under one fixed job id. onHandleWork unwraps
 * that intent and looks up its action in SYSTEM_BROADCASTS_MAPPING to get a destination, dropping
 * any action with no entry. For package events it filters duplicates and adds the package name,
 * and it flags lost connectivity before sending the message over a lazily resolved MessageBus.
 */
package net.quaritor.mobicontrol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentServiceImpl;

import app.util2.StringUtils;

import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BroadcastService extends SafeJobIntentServiceImpl {

    /**
     * The single Enqueuer instance; its constructor is private, so the static enqueueWork
     * overloads and other receivers all go through this one object.
     */
    public static final Enqueuer Companion = new Enqueuer();

    /**
     * Serves as the extra key on the queued work intent and also as the key of the original intent
     * inside the outgoing MessageBundle.
     */
    public static final String DATA_INTENT = "broadcast_message";
    private static final String DATA_CLASS_NAME = "className";
    /**
     * Every piece of work uses this one id, because JobIntentService expects all work for the same
     * service class to share a job id.
     */
    private static final int JOB_ID = 1188626;

    /**
     * Maps incoming actions to bus destinations, and several actions share one destination
     * (PACKAGE_ADDED and PACKAGE_REPLACED both give PACKAGE_INSTALLED). A null action, or one
     * absent here, gets null from the lookup, and the intent is logged and dropped.
     */
    private static final Map<String, String> SYSTEM_BROADCASTS_MAPPING = MapsKt.mapOf(new Pair[]{
            TuplesKt.to(Intent.ACTION_BOOT_COMPLETED, "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"),
            TuplesKt.to(Intent.ACTION_MEDIA_MOUNTED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED"),
            TuplesKt.to(Intent.ACTION_MEDIA_UNMOUNTED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED"),
            TuplesKt.to(Intent.ACTION_MEDIA_SCANNER_FINISHED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED"),
            TuplesKt.to(ConnectivityManager.CONNECTIVITY_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"),
            TuplesKt.to(WifiManager.RSSI_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED"),
            TuplesKt.to(Intent.ACTION_PACKAGE_REPLACED, "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED"),
            TuplesKt.to(Intent.ACTION_PACKAGE_ADDED, "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED"),
            TuplesKt.to(Intent.ACTION_PACKAGE_REMOVED, "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED"),
            TuplesKt.to(Intent.ACTION_PACKAGE_CHANGED, "Messages.Destinations.BROADCAST_PACKAGE_CHANGED"),
            TuplesKt.to(Intent.ACTION_USER_PRESENT, "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            TuplesKt.to(WifiManager.WIFI_STATE_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION"),
            TuplesKt.to(BroadcastService.SIG_STR, "net.quaritor.mobicontrol.BroadcastReceiver.SIGNAL_STRENGTH_CHANGED"),
            TuplesKt.to("com.galmerio.action.PACKAGE_NEEDS_VERIFICATION", "net.quaritor.mobicontrol.action.PACKAGE_NEEDS_VERIFICATION"),
            TuplesKt.to(Intent.ACTION_POWER_CONNECTED, "net.quaritor.mobicontrol.CHARGER_UNPLUGGED"),
            TuplesKt.to(Intent.ACTION_POWER_DISCONNECTED, "net.quaritor.mobicontrol.CHARGER_UNPLUGGED"),
            TuplesKt.to("android.hardware.usb.action.USB_STATE", "net.quaritor.mobicontrol.USB_UNPLUGGED"),
            TuplesKt.to(Intent.ACTION_SCREEN_OFF, "net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"),
            TuplesKt.to(Intent.ACTION_SCREEN_ON, "net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON"),
            TuplesKt.to(Intent.ACTION_SHUTDOWN, "net.quaritor.mobicontrol.BroadcastReceiver.SHUTDOWN"),
            TuplesKt.to("android.intent.action.SIM_STATE_CHANGED", "net.quaritor.mobicontrol.BroadcastReceiver.SIM_STATE_CHANGED"),
            TuplesKt.to("com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY", "net.quaritor.mobicontrol.ZEBRA_MXMF_READY"),
            TuplesKt.to(Intent.ACTION_DOCK_EVENT, "net.quaritor.mobicontrol.DOCK_EVENT")
    });

    /**
     * The map above refers to this before its declaration, which works because a compile-time
     * String constant is inlined.
     */
    public static final String SIG_STR = "android.intent.action.SIG_STR";
    /**
     * Destinations whose intents carry a package URI; the duplicate filter and the package_name
     * entry apply only to these.
     */
    private static final Set<String> PACKAGE_STATUS_MESSAGES = SetsKt.setOf(new String[]{
            "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED",
            "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED",
            "Messages.Destinations.BROADCAST_PACKAGE_CHANGED"});
    /**
     * Added to the bundle as true only when the broadcast reports lost connectivity; otherwise the
     * key is absent.
     */
    public static final String DATA_MSG_NO_CONNECTIVITY = "noConnectivity";
    private static final Logger LOGGER = LoggerFactory.getLogger(BroadcastService.class);

    /**
     * The bus is fetched from the injector on the first getMessageBus call, not when the service
     * is created.
     */
    private final Lazy messageBus$delegate = LazyKt.lazy(() -> messageBus_delegate$lambda$0());

    @Override
    protected void onHandleWork(Intent intent) {
        // The queued intent is only a carrier; the real broadcast is its DATA_INTENT extra, and
        // work enqueued without one is skipped.
        Intent contextIntent = intent.getParcelableExtra(DATA_INTENT);
        if (contextIntent == null) {
            LOGGER.warn("- Skipping intent: {}", intent);
            return;
        }

        String intentAction = contextIntent.getAction();
        String broadcastType = SYSTEM_BROADCASTS_MAPPING.get(intentAction);
        if (broadcastType == null) {
            LOGGER.error("- action [{}] doesn't have appropriate processor mapping. Intent[{}] ContextIntent[{}]",
                    intentAction, intent, contextIntent);
            return;
        }

        // Signal-strength broadcasts skip this info log; every other mapped action is logged.
        if (!Intrinsics.areEqual(BroadcastService.SIG_STR, contextIntent.getAction())) {
            LOGGER.info(" Broadcast message received [{}] ContextIntent[{}]", contextIntent.getAction(), contextIntent);
        }

        MessageBundle params = new MessageBundle();
        // The whole original intent goes into the bundle, so subscribers can read its extras.
        params.put(DATA_INTENT, contextIntent);
        if (PACKAGE_STATUS_MESSAGES.contains(broadcastType)) {
            Uri data = contextIntent.getData();

            // For a data URI of package:com.example.app, the scheme-specific part gives
            // com.example.app; with no data URI the name is null.
            String packageName = (data != null) ? data.getSchemeSpecificPart() : null;
            // Drops the event only when both package name and action are non-null and the
            // duplicate check fails; a null package name skips the check, and package_name is then
            // stored as null.
            if (packageName != null && intentAction != null && !Enqueuer.shouldProcess(Companion, contextIntent)) {
                LOGGER.debug("Skip package: {} with action: {}", packageName, intentAction);
                return;
            }

            params.putString("package_name", packageName);
        }

        // The extra defaults to false, so an intent without it adds no flag.
        if (contextIntent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            params.putBoolean(DATA_MSG_NO_CONNECTIVITY, true);
        }

        getMessageBus().sendMessage(Message2.create(broadcastType, null, params));
    }

    private MessageBus getMessageBus() {
        Object value = messageBus$delegate.getValue();
        return (MessageBus) value;
    }

    /**
     * Resolves through the global injector, which must be ready before the first message is
     * handled.
     */
    private static final MessageBus messageBus_delegate$lambda$0() {
        return InjectorAccess.getInjector().getInstance(MessageBus.class);
    }

    public static final class Enqueuer {
        private Enqueuer() {
        }

        /**
         * On Android 8.0 and above, returns false for an intent with an explicit component or a
         * non-empty target package; below that level it always returns true. For example, an
         * intent with setPackage("x") on API 30 is treated as a duplicate.
         */
        private final boolean isNotDuplicate(Intent dataIntent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (dataIntent.getComponent() != null) {
                    LOGGER.debug("Skip {} from receiver registered in the manifest", dataIntent);
                    return false;
                }

                CharSequence targetPackage = dataIntent.getPackage();
                if (targetPackage != null && targetPackage.length() != 0) {
                    LOGGER.debug("Skip duplicated {}", dataIntent);
                    return false;
                }
            }

            return true;
        }

        /**
         * Passes mask 4, so the class name becomes null and no className extra is written.
         */
        public final void enqueueWork2(Context context, Parcelable dataIntent) {
            enqueueWithClassName$default(this, context, dataIntent, null, 4, null);
        }

        /**
         * The class-name extra is written only for a non-empty name; onHandleWork reads dataIntent
         * back as an Intent.
         */
        public final void enqueueWithClassName(Context context, Parcelable dataIntent, String className) {
            Intent workIntent = new Intent(context, BroadcastService.class);
            workIntent.putExtra(BroadcastService.DATA_INTENT, dataIntent);
            if (StringUtils.isNotEmpty(className)) {
                workIntent.putExtra(DATA_CLASS_NAME, className);
            }

            JobIntentService.enqueueWork(context, BroadcastService.class, BroadcastService.JOB_ID, workIntent);
        }

        /**
         * Default-argument bridge: if bit 4 is set in mask, className is replaced by null (mask 4
         * gives null, mask 0 keeps the given name), and the last parameter is ignored.
         */
        public static void enqueueWithClassName$default(Enqueuer enqueuer, Context context, Parcelable parcelable, String className, int mask, Object obj) {
            if ((mask & 4) != 0) {
                className = null;
            }
            enqueuer.enqueueWithClassName(context, parcelable, className);
        }

        /**
         * Static route to the private duplicate check, used by onHandleWork through Companion.
         */
        public static final boolean shouldProcess(Enqueuer enqueuer, Intent intent) {
            return enqueuer.isNotDuplicate(intent);
        }
    }

    /**
     * Static entry point that enqueues without a class name.
     */
    public static void enqueueWork(Context context, Parcelable parcelable) {
        Companion.enqueueWork2(context, parcelable);
    }

    public static void enqueueWork(Context context, Parcelable parcelable, String className) {
        Companion.enqueueWithClassName(context, parcelable, className);
    }
}
