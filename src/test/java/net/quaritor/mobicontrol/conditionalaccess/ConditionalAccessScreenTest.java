package net.quaritor.mobicontrol.conditionalaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.microsoft.identity.common.java.util.ported.LocalBroadcaster;
import com.microsoft.identity.common.java.util.ported.PropertyBag;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The conditional access screen, opened through its URI on a fully managed device: every launch
 * first cancels a pending MSAL broker flow (the broker's cancelled result goes out on MSAL's
 * broadcaster); a Microsoft request goes to the device's registrar, which on this device refuses
 * the registration and closes the screen, and an unknown partner closes it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ConditionalAccessScreenTest {
    private static final String RESULT = "return_broker_interactive_acquire_token_result";

    @Rule
    public final AgentStart agent = new AgentStart();

    private ConditionalAccessActivity open(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ca://conditionalaccess?" + query))
                .setClass(agent.application(), ConditionalAccessActivity.class);
        return Robolectric.buildActivity(ConditionalAccessActivity.class, intent).create().get();
    }

    @Test
    public void theScreenCancelsTheBrokerFlowAndHandsTheRequestOn() throws InterruptedException {
        agent.injector();
        BlockingQueue<PropertyBag> results = new ArrayBlockingQueue<>(2);
        LocalBroadcaster.INSTANCE.registerCallback(RESULT, results::add);
        try {
            assertTrue(open("partner=Microsoft&tenantid=contoso.example").isFinishing());
            PropertyBag cancelled = results.poll(10, TimeUnit.SECONDS);
            assertEquals(Integer.valueOf(1003), cancelled.get("com.microsoft.identity.client.request.code"));
            assertEquals(Integer.valueOf(2001), cancelled.get("com.microsoft.identity.client.result.code"));

            assertTrue(open("partner=google").isFinishing());
            assertTrue(results.poll(10, TimeUnit.SECONDS) != null);
        } finally {
            LocalBroadcaster.INSTANCE.unregisterCallback(RESULT);
        }
    }
}
