package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Looper;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;
import syvetro.SyveTroRemote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain device with the Android Plus plug-in 1.27 (platform-signed): DisableMockLocations
 * ("disable-mock-locations", SyveTroMockLocationsModule) sets the mock location app op to "errored"
 * for every package through the plug-in's service. The feature set is walked as the feature
 * control policy walks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyveTroMockLocationsTest.AndroidPlusDevice.class)
public class SyveTroMockLocationsTest {
    /** Global app op modes that the plug-in's service was told to set. */
    private static final Map<String, Integer> modes = new HashMap<>();

    /** The plug-in installed and platform-signed, its service answering the agent's binds. */
    public static class AndroidPlusDevice extends EnterpriseApplication {
        @Override
        public void onCreate() {
            modes.clear();
            Signature platformKey = new Signature("0a0b0c0d");
            shadowOf(getPackageManager()).installPackage(packageInfo("android", 0, platformKey));
            shadowOf(getPackageManager()).installPackage(packageInfo("net.quaritor.mobicontrol.syvetro", 127_000_000, platformKey));
            // the plug-in's app ops: the global mode of an op as last set for every package
            Binder binder = new Binder();
            SyveTroRemote service = (SyveTroRemote) Proxy.newProxyInstance(getClassLoader(), new Class<?>[] {SyveTroRemote.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "asBinder": return binder;
                            case "setModeForAll": modes.put((String) args[0], (Integer) args[1]); return null;
                            case "getGlobalMode": return modes.getOrDefault((String) args[0], AppOpsManager.MODE_DEFAULT);
                            default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }
                    });
            binder.attachInterface(service, "syvetro.SyveTroRemote");
            shadowOf(this).setComponentNameAndServiceForBindService(
                    new ComponentName("net.quaritor.mobicontrol.syvetro", "SotiSyveTroServiceImpl"), binder);
            super.onCreate();
        }

        private static PackageInfo packageInfo(String packageName, int versionCode, Signature key) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionCode = versionCode;
            info.signatures = new Signature[] {key};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.sourceDir = "/system/app/" + packageName + "/base.apk";
            return info;
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void disableMockLocationsErrsTheAppOpForEveryPackage() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        assertTrue(agent.get(MockLocationSetting.class).getClass().getName(),
                agent.get(MockLocationSetting.class).getClass().getSimpleName().startsWith("SotiSyveTro"));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableMockLocations 1"));
        run(() -> featureSet.forEach(features::refreshFeature));
        assertEquals(Integer.valueOf(AppOpsManager.MODE_ERRORED), modes.get(AppOpsManager.OPSTR_MOCK_LOCATION));
    }

    // The plug-in's service connects on the main thread, as on a device: the steps run on their own thread.
    private static void run(Runnable steps) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<?> done = executor.submit(steps);
            while (!done.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            done.get();
        } finally {
            executor.shutdown();
        }
    }
}
