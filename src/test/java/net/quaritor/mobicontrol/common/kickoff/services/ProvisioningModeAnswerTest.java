package net.quaritor.mobicontrol.common.kickoff.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PersistableBundle;

import com.sun.net.httpserver.HttpServer;

import enrollment10.DeviceNotSupportedScreenTest;

import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.enrollment.restful.ui.ProvisioningFlowActivity;
import net.quaritor.mobicontrol.enrollment.restful.ui.ProvisioningFlowLauncher;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The provisioning screen waits under the restful provisioning screen for the provisioning mode: the server refuses
 * the device's attestation (SafetyNetAttestationFailed), the restful screen's controller sends OOMP back to the
 * provisioning screen (CLEAR_TOP, NEW_TASK) and closes, and the provisioning screen, still on top, answers Android's
 * setup with the work profile mode. Robolectric applies no launch modes: the answer is delivered as Android delivers it
 * for the manifest's launch mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningModeAnswerTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theRefusedAttestationAnswersTheWorkProfileMode() throws Exception {
        agent.injector();
        HttpServer server = DeviceNotSupportedScreenTest.refusingServer("SafetyNetAttestationFailed", new AtomicInteger());
        try {
            PersistableBundle adminExtras = new PersistableBundle();
            adminExtras.putString("enrollmentId", "ABC123");
            ActivityController<ProvisioningActivity> provisioning = Robolectric.buildActivity(ProvisioningActivity.class,
                    new Intent(agent.application(), ProvisioningActivity.class)
                            .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras)).setup();

            agent.get(ProvisioningFlowLauncher.class).launchWithUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/mc/enrollments/android"));
            Intent flow = shadowOf(agent.application()).getNextStartedActivity();
            assertEquals(ProvisioningFlowActivity.class.getName(), flow.getComponent().getClassName());
            ProvisioningFlowActivity screen = Robolectric.buildActivity(ProvisioningFlowActivity.class, flow).setup().get();
            for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(screen.isFinishing());
            Intent answer = shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull(answer);
            assertEquals(ProvisioningActivity.class.getName(), answer.getComponent().getClassName());

            Activity top = deliver(provisioning, answer);
            assertTrue(top.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());
            assertEquals(2, shadowOf(top).getResultIntent().getIntExtra("android.app.extra.PROVISIONING_MODE", 0));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Android hands an intent to the activity on top when its launch mode or the intent says single top; otherwise
     * CLEAR_TOP finishes it and a new one is made with the intent.
     */
    private Activity deliver(ActivityController<ProvisioningActivity> onTop, Intent intent) throws Exception {
        ActivityInfo info = agent.application().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return onTop.newIntent(intent).get();
        }
        onTop.get().finish();
        return Robolectric.buildActivity(ProvisioningActivity.class, intent).setup().get();
    }
}
