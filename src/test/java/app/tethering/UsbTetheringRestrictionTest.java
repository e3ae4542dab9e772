package app.tethering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * DisableUSBTethering on a plain device whose agent is platform-signed (API 28 up: the feature-control-tethering module's
 * UsbTetheringPolicy over the bitmask USB function controller): applied, the USB tether stops and the USB port is left with
 * no data function; when the user plugs the cable in again (the USB state broadcast) the tether is stopped again. Lifted,
 * a plugged cable is left alone. The feature set is walked as FeatureControlPolicy walks its one set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class,
        shadows = {TetheringDeviceShadow.class, UsbTetheringRestrictionTest.UsbFunctionsShadow.class})
public class UsbTetheringRestrictionTest {
    /** The USB port's current data functions (MTP at first): Robolectric's USB manager keeps none. */
    @Implements(UsbManager.class)
    public static class UsbFunctionsShadow extends ShadowUsbManager {
        static long functions = UsbManager.FUNCTION_MTP;

        @Implementation
        protected long getCurrentFunctions() {
            return functions;
        }

        @Implementation
        protected void setCurrentFunctions(long newFunctions) {
            functions = newFunctions;
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    private Set<PolicyStep> featureSet;

    @Test
    public void theUsbTetherIsStoppedWhileRestricted() {
        UsbFunctionsShadow.functions = UsbManager.FUNCTION_MTP;
        featureSet = agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        shadowOf(Looper.getMainLooper()).idle();
        TetheringDeviceShadow.stopped.clear();
        Intent plugged = new Intent(UsbManager.ACTION_USB_STATE).putExtra(UsbManager.USB_CONNECTED, true);

        apply("1");
        assertEquals(Arrays.asList(ConnectivityManager.TETHERING_USB), TetheringDeviceShadow.stopped);
        assertEquals(UsbManager.FUNCTION_NONE, UsbFunctionsShadow.functions);

        UsbFunctionsShadow.functions = UsbManager.FUNCTION_MTP;
        TetheringDeviceShadow.stopped.clear();
        broadcast(plugged);
        assertEquals(Arrays.asList(ConnectivityManager.TETHERING_USB), TetheringDeviceShadow.stopped);
        assertEquals(UsbManager.FUNCTION_NONE, UsbFunctionsShadow.functions);

        apply("0");
        TetheringDeviceShadow.stopped.clear();
        broadcast(plugged);
        assertEquals(Collections.emptyList(), TetheringDeviceShadow.stopped);
    }

    private void apply(String value) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature DisableUSBTethering " + value));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        featureSet.forEach(features::refreshFeature);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        agent.application().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
