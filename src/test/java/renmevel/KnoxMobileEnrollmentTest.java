package renmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.util2.BundleSerializer;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Knox Mobile Enrollment on a Samsung Knox device (the registry's injector for it: the agent can't be started as a
 * Samsung device on Robolectric): Knox launches the agent with the profile's secret and custom data, as the agent's KME
 * receiver puts them on the bus; the agent opens the enrolment screen with the enrolment id of the custom data and tells
 * Knox that the enrolment started; custom data without an enrolment id is reported to Knox as a failure. Knox's
 * unenrolment (UNENROLL_FROM_UMC) asks the agent's control service to unenrol.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxMobileEnrollmentTest {

    @Test
    public void knoxLaunchOpensTheEnrolmentWithTheProfilesEnrolmentId() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        // The registry chooses the Knox enrolment module for the device; its receiver listens on the bus.
        assertTrue(injector.getBindings().containsKey(Key.get(RenmeVelReceiver.class)));
        injector.getInstance(RenmeVelReceiver.class);
        MessageBus bus = injector.getInstance(MessageBus.class);
        Application application = RuntimeEnvironment.getApplication();

        bus.sendMessage(launch("{\"EnrollmentInfo\":{\"EnrollmentId\":\"ABC123\"}}"));
        ServerCheckInTest.await(() -> !shadowOf(application).getBroadcastIntents().isEmpty());
        Intent enrolment = shadowOf(application).getNextStartedActivity();
        assertNotNull(enrolment);
        assertEquals(EnrollmentActivity.class.getName(), enrolment.getComponent().getClassName());
        assertEquals("ABC123", enrolment.getStringExtra("net.quaritor.mobicontrol.ENROLLMENT_ID"));
        Intent answer = lastBroadcast(application);
        assertEquals("com.sec.enterprise.knox.intent.action.ENROLL", answer.getAction());
        assertEquals("secret-1", answer.getStringExtra("com.sec.enterprise.knox.intent.extra.APP_SECRET"));
        assertTrue(answer.getBooleanExtra("com.sec.enterprise.knox.intent.extra.RESULT", false));

        shadowOf(application).clearBroadcastIntents();
        bus.sendMessage(launch("{\"EnrollmentInfo\":{}}"));
        ServerCheckInTest.await(() -> !shadowOf(application).getBroadcastIntents().isEmpty());
        answer = lastBroadcast(application);
        assertFalse(answer.getBooleanExtra("com.sec.enterprise.knox.intent.extra.RESULT", true));
        assertEquals("Invalid Enrollment ID", answer.getStringExtra("com.sec.enterprise.knox.intent.extra.FAILURE_REASON"));
    }

    @Test
    public void knoxUnenrolmentAsksTheControlServiceToUnenrol() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        injector.getInstance(RenmeVelReceiver.class);
        MessageBus bus = injector.getInstance(MessageBus.class);
        List<String> control = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.service.Control", message -> {
            if ("UNENROLL_AGENT".equals(message.getAction())) {
                control.add(message.getAction());
            }
        });

        // what the agent's KME receiver puts on the bus for Knox's UNENROLL_FROM_UMC broadcast
        bus.sendMessage(Message2.create("com.sec.enterprise.knox.intent.action.UNENROLL_FROM_UMC"));
        ServerCheckInTest.await(() -> !control.isEmpty());
        assertEquals(List.of("UNENROLL_AGENT"), control);
    }

    /** The message that the agent's KME receiver puts on the bus for Knox's LAUNCH_APP broadcast. */
    private static Message2 launch(String customData) {
        Bundle extras = new Bundle();
        extras.putString("com.sec.enterprise.knox.intent.extra.APP_SECRET", "secret-1");
        extras.putString("com.sec.enterprise.knox.intent.extra.APP_PAYLOAD", customData);
        return Message2.createWithData("com.sec.enterprise.knox.intent.action.LAUNCH_APP", "", BundleSerializer.toMap(extras));
    }

    private static Intent lastBroadcast(Application application) {
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        assertFalse(sent.isEmpty());
        return sent.get(sent.size() - 1);
    }
}
