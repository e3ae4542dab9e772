/*
 * Guice module for the app-wide bindings: the Android Context and its system services, message and
 * string helpers, settings storage, script execution, the execution pipeline with its watchdog,
 * and a main-thread scheduler. It creates its worker executors while configuring: a script thread,
 * a pipeline thread, and one scheduled thread shared under three keys.
 */
package app.bootstrap2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.UserManager;

import app.logging.LogDispatcher;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.macro.BaseMacro;
import app.macro.Macro;
import app.macro.InternalMacros;
import app.macro.ExportedMacros;

import app.script.ScriptCommandHandler;
import app.script.UnsupportedCommandHandler;
import app.script.LegacyScriptExecutor;
import app.script.ScriptService;
import app.script.IdleExecutor;

import ds.message.DsBusMessageFactory;
import ds.message.BusMessageFactory;

import strings.ContextWrapperHolder;
import strings.StringRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.uri.HandlerScheduler;
import app.uri.Scheduler;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.admin.NoopDeviceAdministrationManager;

import app.settings.SettingsStorageProvider2;
import app.settings.SettingsStorage;

import execution.ErrorHandler;
import execution.Pipeline;
import execution.Watchdog;
import execution.PipelineExecutor;

import concurrency.SingleCoreExecutor;

import eventlog.EventLogger;
import eventlog.NullEventLogger;

public class SystemModule extends AbstractModule {

    private final Context context;
    /**
     * Supplied by the caller; the LogDispatcher binding below has no scope, so every injection
     * asks this provider again.
     */
    private final Provider<LogDispatcher> policyProvider;

    public SystemModule(final Context context, final Provider<LogDispatcher> policyProvider) {
        this.context = context;
        this.policyProvider = policyProvider;
    }

    private DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private UserManager getUserManager() {
        return (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    protected void configure() {
        bind(AdminContext.class).in(Singleton.class);
        bind(Context.class).toInstance(context);
        bind(LogDispatcher.class).toProvider(policyProvider);
        bind(BusMessageFactory.class).to(DsBusMessageFactory.class);
        bind(StringRetriever.class).to(ContextWrapperHolder.class);
        bind(SettingsStorage.class).toProvider(SettingsStorageProvider2.class).in(Singleton.class);
        bind(ScriptService.class).to(LegacyScriptExecutor.class);
        // Making the executor itself a singleton means that injecting ScriptService, which links
        // to it, also yields that one instance.
        bind(LegacyScriptExecutor.class).in(Singleton.class);
        // Script work gets its own single "script-executor" thread, so submitted tasks run one at
        // a time in submission order.
        bind(ExecutorService.class).annotatedWith(IdleExecutor.class).toInstance(Executors.newSingleThreadExecutor(
                r -> new Thread(r, "script-executor")));
        bind(ScriptCommandHandler.class).to(UnsupportedCommandHandler.class);

        // One instance is bound under three keys, so unqualified and @SingleCoreExecutor users
        // share the same "single-core-scheduled" thread and their tasks never run at the same
        // time.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
                runnable -> new Thread(runnable, "single-core-scheduled"));
        bind(ScheduledExecutorService.class).toInstance(scheduledExecutorService);
        bind(ExecutorService.class).annotatedWith(SingleCoreExecutor.class).toInstance(scheduledExecutorService);
        bind(ScheduledExecutorService.class).annotatedWith(SingleCoreExecutor.class).toInstance(scheduledExecutorService);

        bind(Pipeline.class).in(Singleton.class);
        // The pipeline gets a separate thread, so its work doesn't queue behind script or
        // scheduled tasks.
        bind(ExecutorService.class).annotatedWith(PipelineExecutor.class).toInstance(Executors.newSingleThreadExecutor(
                runnable -> new Thread(runnable, "execution-pipeline")));
        bind(Watchdog.class).in(Singleton.class);
        // Declaring these sets without members lets them be injected as empty sets when no other
        // module contributes to them.
        Multibinder.newSetBinder(binder(), ErrorHandler.class);

        Multibinder.newSetBinder(binder(), Macro.class, InternalMacros.class);
        Multibinder.newSetBinder(binder(), BaseMacro.class, ExportedMacros.class);

        // Tasks given to this Scheduler run on the app's main thread through a Handler on the main
        // Looper.
        bind(Scheduler.class).toInstance(new HandlerScheduler(new Handler(context.getMainLooper())));

        // These services are looked up from the Context on each injection. The casts pick the
        // Guice Provider overload for the method references.
        bind(DevicePolicyManager.class).toProvider((Provider<DevicePolicyManager>) this::getDevicePolicyManager);
        bind(UserManager.class).toProvider((Provider<UserManager>) this::getUserManager);
        // This component names DeviceAdminAdapter in this app's package and is injected wherever
        // an @Admin ComponentName is requested, as in CrossProfilePackagesManager.
        bind(ComponentName.class).annotatedWith(Admin.class).toInstance(new ComponentName(context, DeviceAdminAdapter.class));
        bind(DeviceAdministrationManager.class).to(NoopDeviceAdministrationManager.class).in(Singleton.class);

        bind(EventLogger.class).to(NullEventLogger.class).in(Singleton.class);
    }
}
