/*
 * An Android bound service whose binder lets clients do several things: launch a fixed admin URL
 * or an action string, list installed apps and active notifications, cancel a notification, expand
 * macros, run scripts, and register or clear event listeners. Each binder call first asks the base
 * class whether the calling app holds the needed AppPermission, then forwards the work to one of
 * five injected collaborators through its getter. The collaborators are field-injected and must be
 * set before any binder call, because a getter on an unset field throws. A script result is packed
 * into a SotiUnifiedServiceResponse of kind SCRIPT_EXECUTION that carries a single "success" flag.
 */
package net.quaritor.mobicontrol.sharedservice.service;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import eventlisteners.EventListenerRegistry;

import com.google.inject.Inject;

import app.macro.MacroExpander;

import app.script.ScriptService;
import app.script.ScriptResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

import allowedapps.AppPermission;

import net.quaritor.mobicontrol.apiservice.BaseApiService;
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedResponseType;
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse;

import app.kiosk.UrlLauncher;

import notifications.SotiUnifiedServiceNotificationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import unifiedapi.EventListener;
import unifiedapi.UnifiedServiceInterface;
import kotlin.TuplesKt;

/**
 * Service based on {@link net.quaritor.mobicontrol.apiservice.BaseApiService} that exposes the unified service binder to verified callers.
 */
@SuppressWarnings("PMD.TooManyMethods")
public final class SotiUnifiedService extends BaseApiService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SotiUnifiedService.class);
    public static final Companion Companion = new Companion(null);

    /**
     * Used by showAdminDialog and performAction; reads go through getNavigationListener, which
     * throws if the field is still unset.
     */
    @Inject
    public UrlLauncher navigationListener;

    @Inject
    public SotiUnifiedServiceNotificationManager sotiUnifiedServiceNotificationManager;

    @Inject
    public MacroExpander macroReplacer;

    @Inject
    public ScriptService scriptExecutor;

    @Inject
    public EventListenerRegistry eventListenerRegistry;

    @Override
    public IBinder createBinder() {
        // Returns a new binder on each call; every binder shares this service's injected fields.
        return new ServiceBinder();
    }

    /**
     * Delegates to the base class caller check with the given permission; each binder method calls
     * this once, before doing any work.
     */
    private boolean isVerified(AppPermission permission) {
        return isVerifiedCaller(permission);
    }

    /**
     * Each call checks the caller's permission before doing anything. An unverified caller gets no
     * error: void calls do nothing, list calls return CollectionsKt.emptyList(), and the others return null.
     * executeScript needs EXECUTE_SCRIPT; every other call needs SNAP_LOCKDOWN.
     */
    public final class ServiceBinder extends UnifiedServiceInterface.Stub {

        @Override
        public void showAdminDialog() {
            try {
                if (isVerified(AppPermission.SNAP_LOCKDOWN)) {
                    // Launches a fixed URL; any failure, including an unset launcher, reaches the
                    // caller unchanged through sneakyThrow.
                    getNavigationListener().launch("admin-dialog://");
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public void performAction(String action) {
            Intrinsics.checkNotNullParameter(action, "action");
            try {
                if (isVerified(AppPermission.SNAP_LOCKDOWN)) {
                    // The action string is launched as given; exceptions are logged and swallowed
                    // here, so the caller gets no error when a launch fails.
                    getNavigationListener().launch(action);
                }
            } catch (Exception e) {
                SotiUnifiedService.LOGGER.error("Failed to perform action", e);
            }
        }

        @Override
        public List<ApplicationInfo> getInstalledApps() {
            if (isVerified(AppPermission.SNAP_LOCKDOWN)) {
                // GET_META_DATA asks for each app's meta-data bundle to be filled into the
                // returned ApplicationInfo objects.
                List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                Intrinsics.checkNotNullExpressionValue(installedApplications, "getInstalledApplications(...)");
                SotiUnifiedService.LOGGER.info("fetch complete for installed packages with size {}", Integer.valueOf(installedApplications.size()));
                return installedApplications;
            } else {
                // A refused caller gets an empty list rather than an error.
                return CollectionsKt.emptyList();
            }
        }

        @Override
        public String replaceMacros(String text) {
            if (isVerified(AppPermission.SNAP_LOCKDOWN)) {
                return getMacroReplacer().expand(text);
            }
            // A refused call returns null rather than throwing, so clients must treat null as a
            // refusal.
            return null;
        }

        @Override
        public List<StatusBarNotification> getActiveNotifications() {
            if (isVerified(AppPermission.SNAP_LOCKDOWN)) {
                // The manager's array is turned into a list before it is logged and returned
                // across the binder.
                List<StatusBarNotification> activeAlerts = ArraysKt.toList(getSotiUnifiedServiceNotificationManager().getNotifications());
                SotiUnifiedService.this.LOGGER.info("notifications " + activeAlerts);
                return activeAlerts;
            } else {
                return CollectionsKt.emptyList();
            }
        }

        @Override
        public void cancelNotification(String key) {
            Intrinsics.checkNotNullParameter(key, "key");
            if (isVerified(AppPermission.SNAP_LOCKDOWN)) {
                getSotiUnifiedServiceNotificationManager().cancel(key);
            }
        }

        @Override
        public void registerEventListener(EventListener callback) {
            Intrinsics.checkNotNullParameter(callback, "listener");
            if (isVerified(AppPermission.SNAP_LOCKDOWN)) {
                getEventListenerRegistry().register(callback);
            }
        }

        @Override
        public SotiUnifiedServiceResponse executeScript(String script) {
            Intrinsics.checkNotNullParameter(script, "script");
            // Only isSuccessful is read from the result, so a successful run yields a response
            // whose "type" is SCRIPT_EXECUTION and whose "success" is true.
            if (isVerified(AppPermission.EXECUTE_SCRIPT)) {
                ScriptResult result = getScriptExecutor().execute(script);
                Intrinsics.checkNotNullExpressionValue(result, "execute(...)");
                Map<String, Boolean> pairs = MapsKt.mapOf(TuplesKt.to("success", Boolean.valueOf(result.isSuccessful())));
                return SotiUnifiedServiceResponse.create(SotiUnifiedResponseType.SCRIPT_EXECUTION, pairs);
            } else {
                return null;
            }
        }

        @Override
        public void unregisterEventListeners() {
            if (isVerified(AppPermission.SNAP_LOCKDOWN)) {
                // The registry is shared by all binders of this service, so this removes listeners
                // registered by every verified caller, not just this one.
                getEventListenerRegistry().unregisterAll();
            }
        }

        /**
         * Rethrows a checked exception without declaring it.
         */
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final UrlLauncher getNavigationListener() {
        // Each getter returns the injected value, or throws
        // throwUninitializedPropertyAccessException naming the field; the return null after that
        // throw is never reached.
        UrlLauncher launcher = this.navigationListener;
        if (launcher != null) {
            return launcher;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("navigationListener");
            return null;
        }
    }

    public final void setNavigationListener(UrlLauncher urlLauncher) {
        // Setters reject null, so once a field is set it cannot be cleared back to null through
        // them.
        Intrinsics.checkNotNullParameter(urlLauncher, "<set-?>");
        this.navigationListener = urlLauncher;
    }

    public final SotiUnifiedServiceNotificationManager getSotiUnifiedServiceNotificationManager() {
        SotiUnifiedServiceNotificationManager service = this.sotiUnifiedServiceNotificationManager;
        if (service != null) {
            return service;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sotiUnifiedServiceNotificationManager");
            return null;
        }
    }

    public final void setSotiUnifiedServiceNotificationManager(SotiUnifiedServiceNotificationManager sotiUnifiedServiceNotificationManager) {
        Intrinsics.checkNotNullParameter(sotiUnifiedServiceNotificationManager, "<set-?>");
        this.sotiUnifiedServiceNotificationManager = sotiUnifiedServiceNotificationManager;
    }

    public final MacroExpander getMacroReplacer() {
        MacroExpander replacer = this.macroReplacer;
        if (replacer != null) {
            return replacer;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("macroReplacer");
            return null;
        }
    }

    public final void setMacroReplacer(MacroExpander macroExpander) {
        Intrinsics.checkNotNullParameter(macroExpander, "<set-?>");
        this.macroReplacer = macroExpander;
    }

    public final ScriptService getScriptExecutor() {
        ScriptService service = this.scriptExecutor;
        if (service != null) {
            return service;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("scriptExecutor");
            return null;
        }
    }

    public final void setScriptExecutor(ScriptService scriptService) {
        Intrinsics.checkNotNullParameter(scriptService, "<set-?>");
        this.scriptExecutor = scriptService;
    }

    public final EventListenerRegistry getEventListenerRegistry() {
        EventListenerRegistry registry = this.eventListenerRegistry;
        if (registry != null) {
            return registry;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("eventListenerRegistry");
            return null;
        }
    }

    public final void setEventListenerRegistry(EventListenerRegistry eventListenerRegistry) {
        Intrinsics.checkNotNullParameter(eventListenerRegistry, "<set-?>");
        this.eventListenerRegistry = eventListenerRegistry;
    }

    public static /* synthetic */ void getNavigationListener$annotations() {
    }

    public static /* synthetic */ void getSotiUnifiedServiceNotificationManager$annotations() {
    }

    public static /* synthetic */ void getMacroReplacer$annotations() {
    }

    public static /* synthetic */ void getScriptExecutor$annotations() {
    }

    public static /* synthetic */ void getEventListenerRegistry$annotations() {
    }
}
