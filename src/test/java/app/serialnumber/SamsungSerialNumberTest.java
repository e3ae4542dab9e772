package app.serialnumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.util2.KeyValueStore;
import device.snapshot.SnapshotStream;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The hardware serial in the snapshot of a Samsung device owner (Knox 3.x on Android 10 and later:
 * KnoxSerialNumberModule): the platform's serial when it has Samsung's 11 characters; else, while the
 * device is not enrolled, the first 11-character serial property (ril.serialnumber first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungSerialNumberTest.SamsungDeviceOwner.class)
public class SamsungSerialNumberTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    public static class SamsungDeviceOwner extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            ShadowBuild.setManufacturer("samsung");
            shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Test
    public void knoxSerialIsTheElevenCharacterOne() throws Exception {
        ShadowBuild.setSerial("0123456789ABCDEF");
        ShadowSystemProperties.override("ril.serialnumber", "R58N12ABCDE");
        ShadowSystemProperties.override("ro.serialno", "RO-SERIAL-5");

        assertEquals(BuildSerialNumberProvider.class, agent.get(SerialNumberProvider.class).getClass());
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        KeyValueStore items = snapshot.getItems();
        assertEquals(items.toString(), "R58N12ABCDE", items.getString("HardwareSerial"));

        ShadowBuild.setSerial("R58M99ZYXWV");
        assertEquals("R58M99ZYXWV", agent.get(SerialNumberProvider.class).getSerialNumber().get());
    }
}
