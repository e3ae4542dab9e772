package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.IDeviceIdleController;
import android.os.PowerManager;

import java.lang.reflect.Proxy;
import java.util.Map;

import app.script.ScriptResult;
import app.script.ScriptService;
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
 * A plain device whose agent is platform-signed: "batteryoptimize" (GenericElvoNiaModule) changes the
 * platform's power save allow list through the device idle controller, which PowerManager reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class StockBatteryOptimizeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void batteryOptimizeChangesThePowerSaveAllowList() {
        ScriptService scripts = agent.get(ScriptService.class);
        PowerManager power = (PowerManager) agent.application().getSystemService(Context.POWER_SERVICE);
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
            assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize disable com.example.app"));
            assertTrue(power.isIgnoringBatteryOptimizations("com.example.app"));

            assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize allow com.example.app"));
            assertFalse(power.isIgnoringBatteryOptimizations("com.example.app"));
        } finally {
            if (deviceIdleService == null) {
                services.remove(Context.DEVICE_IDLE_CONTROLLER);
            } else {
                services.put(Context.DEVICE_IDLE_CONTROLLER, deviceIdleService);
            }
        }
    }
}
