package app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A Zebra device owner (the MX framework installed: ZebraBatterySwapModule) follows the device's
 * battery swap broadcasts: while the battery is swapped, the Bluetooth policy is not enforced when
 * the adapter changes; once the swap ends it is again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZebraBatterySwapTest.ZebraDeviceOwner.class)
public class ZebraBatterySwapTest {
    public static class ZebraDeviceOwner extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            PackageInfo mx = new PackageInfo();
            mx.packageName = "com.symbol.mxmf";
            mx.applicationInfo = new ApplicationInfo();
            mx.applicationInfo.packageName = mx.packageName;
            mx.applicationInfo.sourceDir = "/system/priv-app/MxFramework/MxFramework.apk";
            shadowOf(getPackageManager()).installPackage(mx);
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    private void adapterTurnedOn(BluetoothAdapter adapter) {
        adapter.enable();
        agent.application().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theBluetoothPolicyWaitsForTheBatterySwap() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature DisableBluetooth 1"));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(features::refreshFeature);
        ShadowLooper.idleMainLooper();
        assertFalse(adapter.isEnabled());

        agent.application().sendBroadcast(new Intent("com.zebra.batteryswap.entry"));
        ShadowLooper.idleMainLooper();
        adapterTurnedOn(adapter);
        assertTrue("left alone while the battery is swapped", adapter.isEnabled());

        agent.application().sendBroadcast(new Intent("com.zebra.batteryswap.exit"));
        ShadowLooper.idleMainLooper();
        adapterTurnedOn(adapter);
        assertFalse(adapter.isEnabled());
    }
}
