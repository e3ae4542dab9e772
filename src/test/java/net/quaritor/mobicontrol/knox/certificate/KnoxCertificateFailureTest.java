package net.quaritor.mobicontrol.knox.certificate;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.inject.Injector;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.util2.BundleSerializer;

import comm.messages.LogEventType;

import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import ds.message.LogLevel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resources.AuditEvent;

/**
 * On a Samsung Knox 3.3 device (the registry's modules for it: the agent can't be started as a Samsung
 * device on Robolectric), Knox's certificate failure broadcast, on the bus as ElmBroadcastRelay puts it
 * there, goes to the server's event log as a warning that names Knox's failure message and the module
 * that failed.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxCertificateFailureTest {
    private static final String FAILURE = "com.samsung.android.knox.intent.action.CERTIFICATE_FAILURE";

    @Test
    public void knoxsCertificateFailureReachesTheEventLogAsAWarning() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        // the provider's production stage creates the singleton listener at the start
        injector.getInstance(KnoxCertFailureNotificationListener.class);
        MessageBus bus = injector.getInstance(MessageBus.class);
        String expected = RuntimeEnvironment.getApplication().getString(AuditEvent.FAILURE_MESSAGE_FORMAT,
                "certificate revoked", "wifi");
        List<EventLogMessage> notices = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> { // the modules post their own entries too
            EventLogMessage notice = m.getExtras().getObject(DsNotificationMessage.KEY_MESSAGE);
            if (expected.equals(notice.getText())) {
                notices.add(notice);
            }
        });

        Intent intent = new Intent(FAILURE)
                .putExtra("com.samsung.android.knox.intent.extra.CERTIFICATE_FAILURE_MESSAGE", "certificate revoked")
                .putExtra("com.samsung.android.knox.intent.extra.CERTIFICATE_FAILURE_MODULE", "wifi");
        bus.sendMessage(Message2.create(intent.getAction(), null, BundleSerializer.toMap(intent.getExtras())));

        ServerCheckInTest.await(() -> !notices.isEmpty());
        assertEquals(LogLevel.WARN, notices.get(0).getLogLevel());
        assertEquals(LogEventType.CUSTOM_MESSAGE, notices.get(0).getMcEventType());
    }
}
