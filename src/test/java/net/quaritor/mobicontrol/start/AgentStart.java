package net.quaritor.mobicontrol.start;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.security.keystore.AndroidKeyStoreStandIn;

import com.google.android.gms.common.wrappers.Wrappers;
import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.spi.InstanceBinding;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.custom.CustomDeviceManager;

import execution.Pipeline;
import execution.Watchdog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import garvanix.StubApplicationStateWrapper;

import app.admin.EnterpriseInfoServiceConnection;
import app.holder.LazyHolder;
import app.honeywell.HoneywellService;
import app.lockdown4.LockdownActionPolicy;
import appinfo.AppInfoPolicy;

import lockdown.LockScreenOverlayManager;
import lockdown.StatusBarOverlay;

import net.quaritor.mobicontrol.ApplicationStateWrapper;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.BaseWifiProfilesFeature;
import net.quaritor.ssl.certificate.FileCertificateStore;

import sharedservice.script.SotiScriptExecutionPolicy;

import syvetro.SyveTroService;

import wifi.toggle.ToggleManager;

import org.junit.rules.ExternalResource;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program in a Robolectric test the way Android starts it: the application that the
 * manifest names is created (Robolectric creates it on first use, robolectric.properties sets
 * lazyApplication), its onCreate builds the injector on the injector thread, and the startup
 * messages go out on the message bus. The rule ends the application after each test
 * (onTerminate sends the shutdown messages), so each test method runs the program once; the
 * checks of one job share it by sitting in one test method.
 *
 * <pre>
 * {@literal @}Rule public final AgentStart agent = new AgentStart();
 * ...
 * SomeJob job = agent.get(SomeJob.class);   // starts the program on first use
 * </pre>
 * Declare the rule before anything that touches the application, and set up the Robolectric
 * device (shadows, settings) before the first call that starts the program.
 */
public class AgentStart extends ExternalResource {
    private static final long START_TIMEOUT_SECONDS = 120;

    /**
     * The continuous geofence's thread, and the core module's background handlers of the programs that no
     * rule ends (a test's own injector, the first program of a restart).
     */
    private static final java.util.Set<String> BACKGROUND_THREADS = java.util.Set.of("Continuous-Geofence-Thread",
            "Lbs-Task-Thread", "Misc-Task-Thread", "Rc-Input-Thread");

    private Injector injector;
    private Application restarted;

    @Override
    protected void before() {
        // The application of an earlier test in this JVM was ended by Robolectric; this test's
        // application starts its own program.
        InjectorAccess.setApplicationState(null);
        // The device's key store, which Android gives every app process and Robolectric lacks.
        AndroidKeyStoreStandIn.install();
        // Each test is a new device with its own files, but FileProvider keeps the roots of the
        // first device that asked it, in a static of the sandbox that later tests share.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        newKnoxDevice();
    }

    /**
     * A Samsung device's Knox service starts with nothing set. The Knox stand-in keeps one manager a process
     * (and the certificate policy and custom manager that hang off it), in statics of the sandbox that later tests
     * share: a test's certificates, profiles and policies, and its application's context, would reach the next
     * test. The test side (this rule, and the Knox injector builders) drops them, so each device gets its own.
     */
    public static void newKnoxDevice() {
        ReflectionHelpers.setStaticField(EnterpriseDeviceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EnterpriseKnoxManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CustomDeviceManager.class, "instance", null);
    }

    @Override
    protected void after() {
        ApplicationStateWrapper state = InjectorAccess.getApplicationState();
        Injector started = state != null && !(state instanceof StubApplicationStateWrapper) && InjectorAccess.hasInjector()
                ? state.getInjector() : null;
        if (state != null && !(state instanceof StubApplicationStateWrapper)) {
            // Ends the program here, once (the shutdown messages), and leaves the state that does
            // nothing: Robolectric's own end of the application after this rule, and a later test
            // in this JVM whose application finds a state already set, reach no program a second
            // time (a second shutdown unregisters receivers that are gone).
            application().onTerminate();
            InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        }
        // Robolectric deletes this test's data directory next, while the program's threads may still
        // hold its databases open: a write through a connection whose files are gone can end the whole
        // JVM in SQLite's native code. They are closed here (a later use throws on that thread alone),
        // and WorkManager's one instance per JVM is dropped (with androidx.startup's record that it
        // started), so the next start makes its own.
        ArrayList<SQLiteDatabase> open = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        for (SQLiteDatabase database : open) {
            database.close();
        }
        // The program's threads outlive its end (on Android the process ends with it), each holding this
        // test's program on into the tests after it: the executors and background handlers that its
        // injector holds as instances, the payload pipeline's watchdog, the continuous geofence's thread
        // and WorkManager's executors are stopped.
        if (started != null) {
            for (Binding<?> binding : started.getAllBindings().values()) {
                Object bound = binding instanceof InstanceBinding ? ((InstanceBinding<?>) binding).getInstance() : null;
                if (bound instanceof ExecutorService) {
                    ((ExecutorService) bound).shutdownNow();
                } else if (bound instanceof Handler && ((Handler) bound).getLooper() != Looper.getMainLooper()) {
                    ((Handler) bound).getLooper().quitSafely();
                }
            }
            ((ExecutorService) ReflectionHelpers.getField(started.getInstance(Watchdog.class), "scheduler")).shutdownNow();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && BACKGROUND_THREADS.contains(thread.getName())) {
                ((HandlerThread) thread).quitSafely();
            }
        }
        WorkManagerImpl workManager = ReflectionHelpers.getStaticField(WorkManagerImpl.class, "sDefaultInstance");
        if (workManager != null) {
            ((ExecutorService) workManager.getConfiguration().getExecutor()).shutdownNow();
            ((ExecutorService) workManager.getConfiguration().getTaskExecutor()).shutdownNow();
        }
        // JVM-wide singletons that keep the first caller's context, views, receivers or storage (the status
        // bar overlays; androidx's LocalBroadcastManager, where an ended test's kiosk screens stayed
        // registered for the next tests' broadcasts; the Wi-Fi profiles' disabled SSIDs), and the key store
        // cache, which holds each test's application and message bus under that test's files, are dropped.
        ReflectionHelpers.setStaticField(StatusBarOverlay.class, "instance", null);
        ReflectionHelpers.setStaticField(LockScreenOverlayManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // androidx's view model factory and Play services' package manager wrapper keep the first caller's application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "_instance", null);
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(Wrappers.class, "zza"), "zzb", null);
        ReflectionHelpers.setStaticField(BaseWifiProfilesFeature.class, "sharedPreference", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileCertificateStore.class, "FILE_CERTIFICATE_STORES")).clear();
        // So are the toggles' manager (this test's toggle storage and Wi-Fi manager until the next start
        // sets its own), the plugin device's and SyveTro's service connections and the Honeywell stand-in
        // (the first caller's context, bound for good) and the service policies' lazy holders (the same).
        ToggleManager.setInstance(null);
        // The COPE agents keep the tasks that wait for the other profile's agent in static lists: a program whose
        // other side never came would hand them, bound to its own objects, to the next test's program.
        ((java.util.List<?>) ReflectionHelpers.getStaticField(agent.messaging.CopeAgentManager.class, "pendingTasks")).clear();
        ((java.util.List<?>) ReflectionHelpers.getStaticField(agent.messaging.DeviceOwnerServiceWrapper.class, "pendingTasks")).clear();
        ReflectionHelpers.setStaticField(EnterpriseInfoServiceConnection.class, "instance", null);
        ReflectionHelpers.setStaticField(HoneywellService.class, "context", null);
        ReflectionHelpers.setStaticField(SyveTroService.class, "instance", null);
        for (LazyHolder<?> holder : new LazyHolder<?>[] {LockdownActionPolicy.Companion, AppInfoPolicy.Companion,
                SotiScriptExecutionPolicy.Companion}) {
            ReflectionHelpers.setField(holder, "value", null);
        }
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
    }

    /**
     * The application that the manifest names, created and started on first call.
     */
    public Application application() {
        Application application = restarted != null ? restarted : RuntimeEnvironment.getApplication();
        // The device has no VPN app: binding to its service fails, as on Android (Robolectric accepts
        // any bind, and the always-on VPN client would wait for a connection that never comes).
        org.robolectric.Shadows.shadowOf(application).declareComponentUnbindable(
                new android.content.ComponentName("net.quaritor.vpn", "net.quaritor.vpn.LaunchService"));
        // Nor the Snap app, whose lockdown service the Android Enterprise app catalog binds by its action.
        org.robolectric.Shadows.shadowOf(application).declareActionUnbindable("net.quaritor.snap.MCLockdownService");
        startWorkManager(application);
        return application;
    }

    /**
     * Android creates the manifest's androidx.startup provider with the process, and it starts
     * WorkManager; Robolectric creates no provider by itself.
     */
    private static void startWorkManager(Application application) {
        try {
            WorkManager.getInstance(application);
        } catch (IllegalStateException notStarted) {
            Robolectric.setupContentProvider(InitializationProvider.class, application.getPackageName() + ".androidx-startup");
        }
    }

    /**
     * The started program's injector; starts the program and waits for it on first call.
     * A failed start fails the test with the injector's error.
     */
    public Injector injector() {
        if (injector == null) {
            application();
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(START_TIMEOUT_SECONDS);
            while (!InjectorAccess.hasInjector()) {
                // Work that the start posts to the main thread runs while the test waits.
                ShadowLooper.idleMainLooper();
                if (System.nanoTime() > deadline) {
                    throw new AssertionError("The injector was not built within " + START_TIMEOUT_SECONDS + " s");
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError(e);
                }
            }
            injector = InjectorAccess.getApplicationState().getInjector();
            ShadowLooper.idleMainLooper();
            awaitStartupApplies();
        }
        return injector;
    }

    /**
     * Ends the started program as Android does (the application's onTerminate) and starts it again
     * as a new process would: a new instance of the manifest's application on the same device, whose
     * files, databases and preferences stay. application() hands out the new instance; the next
     * injector() call waits for its injector.
     */
    public void restart() {
        injector();
        Application ended = application();
        ended.onTerminate();
        InjectorAccess.setApplicationState(null);
        injector = null;
        try {
            restarted = ended.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, ended.getBaseContext()));
        restarted.onCreate();
    }

    public <T> T get(Class<T> type) {
        return injector().getInstance(type);
    }

    /**
     * The start applies the stored feature set itself (post_startup enters user mode, which applies
     * every feature): those applies are queued on the payload pipeline when the injector is done and
     * run after it. A test's settings written while they run would be read, or wiped, half-way, so the
     * test begins once they are done.
     */
    private void awaitStartupApplies() {
        Pipeline pipeline = injector.getInstance(Pipeline.class);
        for (int i = 0; i < 400 && !pipeline.isIdle(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The user turns the agent's device admin on: the device makes it active and Android tells the
     * agent's admin receiver. The activation (AsyncDeviceAdminHelper) runs on the agent's
     * single-thread ExecutorService and re-applies the stored policies ("admin.onEnabled", then the
     * features' apply, which queues on the payload pipeline); this returns once both are done, so a
     * policy the test sets or checks next is not overwritten by a re-apply that lands after it (a
     * loaded run saw that in ApplyAuthTest).
     *
     * @return the agent's admin
     */
    public ComponentName enableAdmin() {
        ComponentName admin = injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE);
        org.robolectric.Shadows.shadowOf(dpm).setActiveAdmin(admin);
        new DeviceAdminAdapter().onReceive(application(),
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        ShadowLooper.idleMainLooper();
        try {
            // the executor is single-threaded: a task submitted now runs after the activation
            get(ExecutorService.class).submit(() -> { }).get(20, TimeUnit.SECONDS);
            awaitPipeline(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        } catch (ExecutionException | TimeoutException e) {
            throw new AssertionError("the device admin's activation did not finish on the agent's executor", e);
        }
        return admin;
    }

    /** Waits until the payload pipeline (where policies apply, on its own thread) is idle. */
    public void awaitPipeline() throws InterruptedException {
        awaitPipeline(20);
    }

    /** Waits up to the seconds given until the payload pipeline is idle. */
    private void awaitPipeline(int seconds) throws InterruptedException {
        Pipeline pipeline = get(Pipeline.class);
        for (int i = 0; i < seconds * 20 && !pipeline.isIdle(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        if (!pipeline.isIdle()) {
            throw new AssertionError("the payload pipeline is still busy");
        }
    }
}
