package net.quaritor.mobicontrol.knox.attestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.inject.Injector;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "__knox_attestation NONCE" on a Samsung Knox 3.3 device (SamsungKnoxAttestationModule; the agent can't
 * be started as a Samsung device on Robolectric, so the registry's modules for it are built as the
 * provider builds them): Knox here has no attestation service and refuses, so the first run settles the
 * device's capability as not supported (stored, and the device info is sent again for the snapshot);
 * once settled, a refused run goes to the server's event log.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxAttestationScriptTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aRefusedAttestationSettlesTheCapabilityThenReachesTheEventLog() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        // the provider's production stage creates the singleton listener at the start
        injector.getInstance(KnoxAttestationListener.class);
        MessageBus bus = injector.getInstance(MessageBus.class);
        List<Message2> deviceInfo = new CopyOnWriteArrayList<>();
        bus.registerListener("net.quaritor.mobicontrol.service.Control", message -> {
            if ("SEND_DEVICEINFO".equals(message.getAction())) {
                deviceInfo.add(message);
            }
        });
        List<Message2> notices = new CopyOnWriteArrayList<>();
        String error = RuntimeEnvironment.getApplication().getString(resources.Strings.attestation_error);
        bus.subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> { // keep the attestation's entries (the modules post their own too)
            if (error.equals(m.getExtras().<ds.message.EventLogMessage>getObject("message").getText())) notices.add(m);
        });
        ScriptService scripts = injector.getInstance(ScriptService.class);
        KnoxAttestationStorage storage = injector.getInstance(KnoxAttestationStorage.class);

        assertEquals(ScriptResult.OK, scripts.execute("__knox_attestation nonce1"));
        await(() -> storage.getAttestationStatus() == 2 && !deviceInfo.isEmpty());
        assertTrue(notices.isEmpty());

        assertEquals(ScriptResult.OK, scripts.execute("__knox_attestation nonce2"));
        await(() -> !notices.isEmpty());
        DsMessage notice = notices.get(0).getExtras().getObject("message");
        assertEquals(RuntimeEnvironment.getApplication().getString(resources.Strings.attestation_error), notice.getText());
        assertEquals(2, storage.getAttestationStatus());
    }
}
