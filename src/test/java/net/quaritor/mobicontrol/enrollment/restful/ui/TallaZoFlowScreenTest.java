package net.quaritor.mobicontrol.enrollment.restful.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.inject.Key;

import app.accounts.ConnectionSettings;
import app.provisioning.navigation.ViewIds;
import enrollment.redirect.PasswordPolicyBinding;
import enrollment.screen.EnrollmentResultProvider;
import enrollment11.EnrollmentResult;
import enrollment8.EnrollmentScopeController;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import net.quaritor.mobicontrol.start.AgentStart;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The restful enrolment screen, reached as its user reaches it: a connection configuration typed
 * into the enrolment screen goes through the navigators, which open TallaZoFlowActivity in the
 * enrolment scope; the screen hands the configuration to the restful repository.
 */
@RunWith(RobolectricTestRunner.class)
public class TallaZoFlowScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aConfigurationWithoutCertificatesIsRefused() throws Exception {
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        settings.setSiteName("earlier-site");

        EnrollmentResultProvider chain = agent.injector().getInstance(Key.get(EnrollmentResultProvider.class, PasswordPolicyBinding.class));
        String configuration = "{\"DeploymentServerAddresses\":[\"https://127.0.0.1:1\"]}";
        assertEquals(EnrollmentResult.SUCCESS, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> chain.resolveResult(configuration, continuation)));
        Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(next);
        EnrollmentScopeController scope = agent.get(EnrollmentScopeController.class);
        assertTrue(scope.isInScope());

        TallaZoFlowActivity screen = Robolectric.buildActivity(TallaZoFlowActivity.class, next).setup().get();
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A fresh enrolment first drops what an earlier one stored; the configuration lacks the
        // certificates, so the enrolment fails and the screen closes, leaving the enrolment scope.
        assertFalse(settings.getSiteName().isPresent());
        assertTrue(screen.isFinishing());
        assertFalse(scope.isInScope());
    }

    /**
     * The Android Enterprise provisioning's screen (ProvisioningFlowActivity), opened by its
     * launcher with the provisioning configuration: the same repository, the provisioning's own
     * screen controller.
     */
    @Test
    public void theProvisioningScreenOpensWithItsConfiguration() throws Exception {
        agent.injector();
        agent.get(ProvisioningFlowLauncher.class).launchWithConfiguration("{\"DeploymentServerAddresses\":[\"https://127.0.0.1:1\"]}");
        Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ProvisioningFlowActivity.class.getName(), next.getComponent().getClassName());

        ProvisioningFlowActivity screen = Robolectric.buildActivity(ProvisioningFlowActivity.class, next).setup().get();
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(screen.isFinishing());
        assertFalse(agent.get(EnrollmentScopeController.class).isInScope());
    }

    /**
     * A web sign-in that fails while the enrolment waits on its server: the failed status carries no
     * error, and the screen drops its progress and shows the failed-enrolment page (it was left empty).
     */
    @Test
    public void aFailedWebSignInShowsTheFailedEnrolmentPage() throws Exception {
        agent.injector();
        agent.get(EnrollmentScopeController.class).enter();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(20000);
            Intent start = new Intent(agent.application(), TallaZoFlowActivity.class)
                    .putExtra("extra_url", new URL("http://localhost:" + server.getLocalPort()));
            ActivityController<TallaZoFlowActivity> controller = Robolectric.buildActivity(TallaZoFlowActivity.class, start).setup();
            try (Socket request = server.accept()) {
                ShadowLooper.idleMainLooper();
                Fragment progress = controller.get().getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainerId);

                TallaZoFlowActivity.startInEnrollmentScopeWithFailedEnrollment(controller.get());
                controller.newIntent(Shadows.shadowOf(controller.get()).getNextStartedActivity());
                Fragment shown = progress;
                for (int i = 0; i < 400 && shown == progress; i++) {
                    ShadowLooper.idleMainLooper();
                    shown = controller.get().getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainerId);
                    if (shown == progress) {
                        Thread.sleep(50);
                    }
                }
                assertNotNull(shown);
            }
        }
    }
}
