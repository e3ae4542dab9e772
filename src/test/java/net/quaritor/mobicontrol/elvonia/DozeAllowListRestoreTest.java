package net.quaritor.mobicontrol.elvonia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IDeviceIdleController;
import android.os.Looper;
import android.os.PowerManager;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.tethering.AllTetheringRestrictionTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * A platform-signed agent keeps itself out of doze (DeviceFeature DisableElvoNia, on by default): once the
 * device admin is on, the features' apply puts the agent on the platform's power save allow list; when the
 * user takes it off that list (Android then broadcasts POWER_SAVE_WHITELIST_CHANGED), the agent puts itself
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class DozeAllowListRestoreTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAgentPutsItselfBackOnTheAllowList() throws Exception {
        Context context = agent.application();
        String self = context.getPackageName();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The device idle controller keeps the allow list that PowerManager answers from, as on Android.
        IDeviceIdleController deviceIdle = (IDeviceIdleController) Proxy.newProxyInstance(
                IDeviceIdleController.class.getClassLoader(), new Class<?>[] {IDeviceIdleController.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addPowerSaveWhitelistApp":
                            shadowOf(power).setIgnoringBatteryOptimizations((String) args[0], true);
                            return null;
                        case "removePowerSaveWhitelistApp":
                            shadowOf(power).setIgnoringBatteryOptimizations((String) args[0], false);
                            return null;
                        case "asBinder":
                            return new Binder();
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        // Robolectric's service list (which has no device idle controller) outlives the test: it is put back after it.
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        Object deviceIdleService = services.get(Context.DEVICE_IDLE_CONTROLLER);
        ShadowServiceManager.addBinderService(Context.DEVICE_IDLE_CONTROLLER, IDeviceIdleController.class, deviceIdle);
        try {
            agent.enableAdmin();
            Intent listChanged = new Intent(PowerManager.ACTION_POWER_SAVE_WHITELIST_CHANGED);
            // the list's changes are listened to from the start's end or the features' apply, whichever comes first
            waitFor(() -> power.isIgnoringBatteryOptimizations(self) && shadowOf(agent.application()).hasReceiverForIntent(listChanged));
            assertTrue("on the allow list once the admin is on", power.isIgnoringBatteryOptimizations(self));
            assertTrue(shadowOf(agent.application()).hasReceiverForIntent(listChanged));

            // the user takes the agent off the list in Settings; Android tells the apps that the list changed
            shadowOf(power).setIgnoringBatteryOptimizations(self, false);
            assertFalse(power.isIgnoringBatteryOptimizations(self));
            context.sendBroadcast(listChanged);
            waitFor(() -> power.isIgnoringBatteryOptimizations(self));
            assertTrue("back on the allow list", power.isIgnoringBatteryOptimizations(self));
        } finally {
            if (deviceIdleService == null) {
                services.remove(Context.DEVICE_IDLE_CONTROLLER);
            } else {
                services.put(Context.DEVICE_IDLE_CONTROLLER, deviceIdleService);
            }
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
