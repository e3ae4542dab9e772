package net.quaritor.mobicontrol.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.List;
import java.util.concurrent.Executor;

import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import executors.MessageListenerExecutor;
import executors.ExecutorQualifier;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.StrictModeManager;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program starts as Android starts it: the manifest's application builds the injector from the
 * module registry with the modules chosen for the detected device, and the startup messages reach
 * their subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theProgramStartsFromTheManifest() {
        // Set before the start: the pre_startup subscriber (StrictModeManager) takes the file URI
        // exposure check out of the VM policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyLog().build());
        assertTrue(detectsFileUriExposure(StrictMode.getVmPolicy()));

        assertTrue(agent.application() instanceof EnterpriseApplication);
        Injector injector = agent.injector();
        assertTrue(InjectorAccess.isInjectorReady());

        // The Robolectric device is detected and the modules chosen for it: the strict-mode module
        // (API 24 and up) is in, and the executor module binds the @ExecutorQualifier executor.
        AgentConfiguration configuration = injector.getInstance(AgentConfiguration.class);
        assertEquals(Build.VERSION.SDK_INT, configuration.getApiConfiguration().getPlatformVersion());
        assertFalse(configuration.getApiConfiguration().containsAnyActive(DeviceModel2.AFW_MANAGED_DEVICE));
        assertNotNull(injector.getExistingBinding(Key.get(StrictModeManager.class)));
        assertTrue(injector.getInstance(Key.get(Executor.class, ExecutorQualifier.class)) instanceof MessageListenerExecutor);

        assertFalse("pre_startup reached StrictModeManager", detectsFileUriExposure(StrictMode.getVmPolicy()));

        // The start's cluster (connection settings, TLS, enrolment, network and Wi-Fi state, device
        // administration, admin mode, pending actions, credentials, device actions, app control) is
        // bound on the plain device and its instances can be built.
        for (Class<?> type : new Class<?>[] {app.accounts.ConnectionSettings.class, net.quaritor.ssl.SslContextFactory.class,
                app.agent.EnrollmentManager.class, app.agent.SetupSource.class, app.agent2.PhoneIdentifiers.class,
                app.netinfo.ConnectivityState.class, app.permission.PermissionState.class, wifi.WifiController.class,
                net.quaritor.mobicontrol.admin.DeviceAdministrationManager.class,
                net.quaritor.mobicontrol.admin.AdminModeManager.class, app.pending.PendingActionManager.class,
                app.keystore.CredentialStorage.class, device.control.DeviceActions.class, device.control.WipeOperations.class,
                net.quaritor.mobicontrol.appcontrol.ApplicationControlManager.class,
                net.quaritor.mobicontrol.appcontrol.ApplicationManager.class,
                net.quaritor.mobicontrol.appcontrol.ApplicationStartManager.class,
                net.quaritor.mobicontrol.ui.appcatalog.AppCatalogFragmentProvider.class,
                app.content.ContentManager.class, app.shareddevice.SharedDeviceSessionHandler.class}) {
            assertNotNull(type.getName(), injector.getInstance(type));
        }
    }

    /**
     * The manifest's launcher intent opens the launcher screen of the started program. (Opened
     * while the injector is still being built, its controller shows the splash first; the start
     * command shows that screen.)
     */
    @Test
    public void theLauncherScreenOpens() {
        agent.injector();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(agent.application().getPackageName());
        List<ResolveInfo> launchers = agent.application().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, launchers.size());
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        launcher.setClassName(agent.application(), SplashActivity.class.getName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    }

    private static boolean detectsFileUriExposure(StrictMode.VmPolicy policy) {
        try {
            java.lang.reflect.Field mask = StrictMode.VmPolicy.class.getDeclaredField("mask");
            mask.setAccessible(true);
            java.lang.reflect.Field detect = StrictMode.class.getDeclaredField("DETECT_VM_FILE_URI_EXPOSURE");
            detect.setAccessible(true);
            return (mask.getInt(policy) & detect.getInt(null)) != 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
