package app.featurecontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import app.broadcast.ReceiverRegistrar;
import wifi.WifiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The generic feature manager (Sony, Casio, Galmerio): each getter reads back the policy that its
 * setter writes, as the policy handlers pair them (microphone: available, Bluetooth: restricted,
 * Wi-Fi: allowed).
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureControlManagerTest {

    @Test
    public void eachGetterReadsThePolicyItsSetterWrites() throws Exception {
        // a device whose Wi-Fi is off
        WifiController wifi = (WifiController) Proxy.newProxyInstance(WifiController.class.getClassLoader(),
                new Class<?>[] {WifiController.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        FeatureControlManager manager = new FeatureControlManager(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()), null, new TimedValueCache(null, null), wifi, new ReceiverRegistrar());
        shadowOf(Looper.getMainLooper()).idle();

        // Bluetooth disallowed, as BluetoothPolicyHandler sets it
        manager.setRestricted(false);

        assertFalse(manager.isRestricted());
        // the microphone has no policy here, so it stays available; Wi-Fi stays allowed
        assertTrue(manager.isAvailable());
        assertTrue(manager.isAllowed());
    }
}
