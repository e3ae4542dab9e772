package enrollment2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import java.util.function.BooleanSupplier;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The enrolment screen hears the result of the user's credentials dialog: the dialog publishes
 * AUTH_DIALOG_COMPLETED with the result as the message's action ("success" or "cancelled",
 * AuthCredentialsUIHelper), and a success takes the enrolment out of its connecting state (which the
 * enrolment helper logs with its connect timeout) instead of counting as a failed authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthDialogCompletedTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** Waits (up to 20 s) for the condition: the bus may deliver on another thread. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static boolean loggedConnectTimeout() {
        return ShadowLog.getLogs().stream()
                .anyMatch(entry -> entry.type == Log.WARN && String.valueOf(entry.msg).contains("timeout 30000"));
    }

    @Test
    public void aSuccessfulCredentialsDialogEndsTheConnectingState() throws Exception {
        agent.injector();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(agent.application(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        Robolectric.buildActivity(EnrollmentActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();

        agent.get(MessageBus.class).publish(Message2.create("net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED", "success"));

        await("the enrolment left its connecting state", AuthDialogCompletedTest::loggedConnectTimeout);
    }
}
