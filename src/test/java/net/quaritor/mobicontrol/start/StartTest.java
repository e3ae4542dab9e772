package net.quaritor.mobicontrol.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.List;
import java.util.concurrent.Executor;

import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import executors.ExecutorQualifier;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.core.StrictModeManager;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // (API 24 and up) is in, the executor module of managed devices is not.
        AgentConfiguration configuration = injector.getInstance(AgentConfiguration.class);
        assertEquals(Build.VERSION.SDK_INT, configuration.getApiConfiguration().getPlatformVersion());
        assertFalse(configuration.getApiConfiguration().containsAnyActive(DeviceModel2.AFW_MANAGED_DEVICE));
        assertNotNull(injector.getExistingBinding(Key.get(StrictModeManager.class)));
        assertNull(injector.getExistingBinding(Key.get(Executor.class, ExecutorQualifier.class)));

        assertFalse("pre_startup reached StrictModeManager", detectsFileUriExposure(StrictMode.getVmPolicy()));
    }

    /**
     * Android opens the manifest's launcher screen as soon as the application is created: its
     * controller shows the splash while the injector is built on its own thread.
     */
    @Test
    public void theLauncherScreenOpensWhileTheProgramStarts() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(agent.application().getPackageName());
        List<ResolveInfo> launchers = agent.application().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, launchers.size());
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        launcher.setClassName(agent.application(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The controller waited for the injector behind the splash layout (SplashScreenFactory).
        assertNotNull("the splash layout is shown", splash.findViewById(R.id.splash_progression_text));
        assertTrue(visibleTexts(splash.getWindow().getDecorView()).contains(splash.getString(R.string.app_name)));

        agent.injector();
        assertTrue(InjectorAccess.isInjectorReady());
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    texts.addAll(visibleTexts(group.getChildAt(i)));
                }
            }
        }
        return texts;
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
