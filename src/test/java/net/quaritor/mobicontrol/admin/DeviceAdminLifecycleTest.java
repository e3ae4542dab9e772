package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.util2.BuildConfigConstants;
import app.util2.BuildInformation;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device owner's device admin lifecycle (AfwManagedDeviceDeviceAdminLifecycleModule): the
 * start records the agent's version code and the OS version; at the next start an OS version
 * that differs from the recorded one is announced as an OS upgrade, and the record follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class DeviceAdminLifecycleTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void startRecordsVersionsAndAnnouncesAnOsUpgrade() throws Exception {
        MdmDeviceAdminLifecycleListener listener = agent.get(MdmDeviceAdminLifecycleListener.class);
        PreferenceStore admin = agent.get(ValueLookup.class).resolveDefault("admin");
        String osVersion = agent.get(BuildInformation.class).getOsVersion();
        for (int i = 0; i < 100 && !osVersion.equals(admin.getString("os_version", null)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(osVersion, admin.getString("os_version", null));
        assertEquals(agent.get(BuildConfigConstants.class).getVersionCode(), admin.getInt("enabled", -1));

        // The device was on another OS version at the last start.
        admin.apply(new PreferenceEditor(false).putString("os_version", "older"));
        List<Message2> upgrades = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.OS_UPGRADE", upgrades::add);
        listener.receive(Message2.forDestination("net.quaritor.mobicontrol.lifecycle.startup"));
        for (int i = 0; i < 100 && upgrades.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, upgrades.size());
        assertEquals("older", upgrades.get(0).getBundle().getString("storedVersion"));
        assertEquals(osVersion, upgrades.get(0).getBundle().getString("currentVersion"));
        assertEquals(osVersion, admin.getString("os_version", null));
    }
}
