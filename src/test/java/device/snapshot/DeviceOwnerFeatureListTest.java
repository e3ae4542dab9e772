package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

/**
 * The feature list that an Android Enterprise device owner on API 35 with an eUICC reports in its
 * snapshot: the base features, Safety Net v1 and the eSIM policy (the BTE toggle is off).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceOwnerFeatureListTest.EsimDevice.class)
public class DeviceOwnerFeatureListTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    public static class EsimDevice extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC, true);
        }
    }

    @Test
    public void featureListReportsSafetyNetAndEsim() throws Exception {
        KeyValueStore items = new KeyValueStore();
        agent.get(FeatureListSnapshotItem.class).add(items);
        assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3", "5", "6", "7", "8", "10")),
                new TreeSet<>(Arrays.asList(items.getString("FeatureList").split(","))));
    }
}
