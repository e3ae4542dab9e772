package app.tethering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DisableAllTethering on a plain device whose agent is platform-signed (API 26 up: the feature-control-tethering module with
 * the tether state receivers): applied, the USB tether stops, and a tether that comes up again is
 * stopped when its broadcast arrives; lifted, it stays. The feature set is walked as the feature
 * control policy walks it (its apply keyword waits for the admin mode manager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class, shadows = TetheringDeviceShadow.class)
public class AllTetheringRestrictionTest {
    /** The agent carries the platform's signature (the tethering modules are for such agents). */
    public static class PlatformSignedAgent extends EnterpriseApplication {
        @Override
        public void onCreate() {
            Signature platformKey = new Signature("0a0b0c0d");
            PackageInfo platform = new PackageInfo();
            platform.packageName = "android";
            platform.applicationInfo = new ApplicationInfo();
            platform.applicationInfo.packageName = "android";
            platform.applicationInfo.sourceDir = "/system/framework/framework-res.apk";
            platform.signatures = new Signature[] {platformKey};
            shadowOf(getPackageManager()).installPackage(platform);
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[] {platformKey};
            super.onCreate();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void disableAllTetheringStopsTheUsbTether() {
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        shadowOf(Looper.getMainLooper()).idle();
        TetheringDeviceShadow.stopped.clear();
        Intent tethered = new Intent(ConnectivityManager.ACTION_TETHER_STATE_CHANGED)
                .putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("rndis0")));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAllTethering 1"));
        featureSet.forEach(features::refreshFeature);
        assertEquals(Arrays.asList(ConnectivityManager.TETHERING_USB), TetheringDeviceShadow.stopped);
        agent.application().sendBroadcast(tethered);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TetheringDeviceShadow.stopped.size());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAllTethering 0"));
        featureSet.forEach(features::refreshFeature);
        agent.application().sendBroadcast(tethered);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TetheringDeviceShadow.stopped.size());
    }
}
