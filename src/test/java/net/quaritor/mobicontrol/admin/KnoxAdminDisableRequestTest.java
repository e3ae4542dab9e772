package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user asks to turn the agent's device admin off on a Samsung Knox device (the registry's device admin
 * module for Knox 3.3 binds SamsungMdmV2DeviceAdmin as the admin receiver): while the server keeps the admin
 * not removable ("__devadminremovable 0") the request leaves the device's features as they are; once it is
 * removable again the request rolls the features back, as on any device.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxAdminDisableRequestTest {
    @Test
    public void aDisableRequestRollsBackOnlyARemovableAdmin() throws Exception {
        Injector knox = KnoxRootCertificateRequestTest.knoxInjector();
        List<String> rollbacks = new CopyOnWriteArrayList<>();
        knox.getInstance(MessageBus.class).subscribe("net.quaritor.mobicontrol.feature", message -> {
            if ("rollback".equals(message.getAction())) {
                rollbacks.add(message.getAction());
            }
        });
        ScriptService scripts = knox.getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("__devadminremovable 0"));
        disableRequested(knox);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(rollbacks.isEmpty());

        assertEquals(ScriptResult.OK, scripts.execute("__devadminremovable 1"));
        disableRequested(knox);
        for (int i = 0; i < 1000 && rollbacks.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(List.of("rollback"), rollbacks);
    }

    /** The platform's broadcast, as DeviceAdminAdapter hands it to the bound admin receiver. */
    private static void disableRequested(Injector knox) {
        BroadcastReceiver receiver = knox.getInstance(Key.get(BroadcastReceiver.class, AdminReceiver.class));
        assertEquals(SamsungMdmV2DeviceAdmin.class, receiver.getClass());
        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                        .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), DeviceAdminAdapter.class)));
    }
}
