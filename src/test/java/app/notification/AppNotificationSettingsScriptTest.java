package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.battery.Mdm22BatteryOptimizeTest;
import app.ipc.AppNotificationSettings;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.lang.reflect.Field;
import java.util.Map;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * "notification_settings_change" on a T81N device owner with the agent's enterprise plug-in (EnterpriseInfo): the
 * packages' notification block goes to the plug-in's notification settings service, never for the agent's own packages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppNotificationSettingsScriptTest.T81nDevice.class)
public class AppNotificationSettingsScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The plug-in 2.2 device owner, a T81N. */
    public static class T81nDevice extends Mdm22BatteryOptimizeTest.Mdm22Device {
        @Override
        protected void prepareDevice() {
            ShadowBuild.setModel("T81N");
            super.prepareDevice();
        }
    }

    @Test
    public void notificationSettingsGoToThePlugin() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        AppNotificationSettings plugin = agent.get(AppNotificationSettings.class);

        assertEquals(ScriptResult.OK,
                scripts.execute("notification_settings_change disallow com.example.app,net.quaritor.mobicontrol.pivot"));
        assertEquals(Boolean.TRUE, setting(plugin, "com.example.app"));
        assertNull(setting(plugin, "net.quaritor.mobicontrol.pivot"));
        assertEquals(ScriptResult.OK, scripts.execute("notification_settings_change allow com.example.app"));
        assertEquals(Boolean.FALSE, setting(plugin, "com.example.app"));

        assertEquals(ScriptResult.OK, scripts.execute("notification_settings_change disallow all"));
        assertTrue(allBlocked(plugin));
        // Only the exact words: anything else, or a line without its package list, changes nothing.
        assertEquals(ScriptResult.FAILED, scripts.execute("notification_settings_change Allow all"));
        assertEquals(ScriptResult.FAILED, scripts.execute("notification_settings_change allow"));
        assertTrue(allBlocked(plugin));
        assertEquals(ScriptResult.OK, scripts.execute("notification_settings_change allow all"));
        assertFalse(allBlocked(plugin));
    }

    /** The stand-in plug-in's state, which it offers no member to read. */
    private static Object field(AppNotificationSettings plugin, String name) throws ReflectiveOperationException {
        Field field = AppNotificationSettings.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(plugin);
    }

    private static Boolean setting(AppNotificationSettings plugin, String packageName) throws ReflectiveOperationException {
        return (Boolean) ((Map<?, ?>) field(plugin, "packageSettings")).get(packageName);
    }

    private static boolean allBlocked(AppNotificationSettings plugin) throws ReflectiveOperationException {
        return (Boolean) field(plugin, "allPackagesBlocked");
    }
}
