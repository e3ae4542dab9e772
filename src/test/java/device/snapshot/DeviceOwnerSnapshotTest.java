package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.TreeSet;

import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device snapshot (what the device information answer carries) of an Android Enterprise
 * device owner on API 35 with an eUICC: the Android Enterprise item list adds the hardware serial,
 * and the feature list has the base features, Safety Net v1 and the eSIM policy (BTE's toggle is off).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceOwnerSnapshotTest.EsimDevice.class)
public class DeviceOwnerSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    public static class EsimDevice extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC, true);
            shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ShadowBuild.setSerial("R58M12ABCDE");
        }
    }

    @Test
    public void snapshotCarriesHardwareSerialAndFeatures() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        KeyValueStore items = snapshot.getItems();
        assertEquals(items.toString(), "R58M12ABCDE", items.getString("HardwareSerial"));
        assertTrue(items.toString(), items.containsKey("SupportedApis"));
        assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3", "5", "6", "7", "8", "10")),
                new TreeSet<>(Arrays.asList(items.getString("FeatureList").split(","))));
    }
}
