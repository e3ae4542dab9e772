package app.featuredisable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.featurecontrol.TimedValueCache;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DisableMockLocations on a plain device whose agent is platform-signed (Android 6 up: "disable-mock-locations",
 * MockLocationsSettingsFeature over the mock location app op): applied, the app the user chose as mock location app
 * loses the op, and when the user gives it back the agent's poll takes it away again and tells the user why. The feature
 * set is walked as FeatureControlPolicy walks its one set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class MockLocationsPollingTest {
    private static final String FAKE_GPS = "com.example.fakegps";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theMockLocationAppLosesItsOpWhileDisabled() throws Exception {
        AppOpsManager appOps = agent.application().getSystemService(AppOpsManager.class);
        TimedValueCache toast = agent.get(TimedValueCache.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        PackageInfo fakeGps = new PackageInfo();
        fakeGps.packageName = FAKE_GPS;
        fakeGps.applicationInfo = new ApplicationInfo();
        fakeGps.applicationInfo.packageName = FAKE_GPS;
        fakeGps.applicationInfo.uid = 10123;
        shadowOf(agent.application().getPackageManager()).installPackage(fakeGps);
        appOps.setMode(AppOpsManager.OP_MOCK_LOCATION, 10123, FAKE_GPS, AppOpsManager.MODE_ALLOWED);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature DisableMockLocations 1"));
        featureSet.forEach(features::refreshFeature);
        assertEquals(AppOpsManager.MODE_ERRORED, mode(appOps));

        appOps.setMode(AppOpsManager.OP_MOCK_LOCATION, 10123, FAKE_GPS, AppOpsManager.MODE_ALLOWED);
        ServerCheckInTest.await(() -> mode(appOps) == AppOpsManager.MODE_ERRORED
                && agent.application().getString(R.string.str_toast_disable_mock_locations).equals(toast.getValue()));
        assertEquals(AppOpsManager.MODE_ERRORED, mode(appOps));
    }

    private static int mode(AppOpsManager appOps) {
        return appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, 10123, FAKE_GPS);
    }
}
