package net.quaritor.mobicontrol.common.kickoff.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import enrollment2.StringIds;
import enrollment2.ViewIds;

/**
 * The enrolment screen, reached as its user reaches it: the launcher routes a fresh device there,
 * the user types the server's address and taps Enroll.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private EnrollmentActivity openFromLauncher() {
        agent.injector();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(agent.application(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(EnrollmentActivity.class, next).setup().get();
    }

    /**
     * A server that takes each connection and closes it at once, so the TLS handshake fails: the
     * restful enrolment check counts that as "no restful enrolment service here" and the screen
     * falls back to the server's own (DSE) enrolment, which fails the same way.
     */
    @Test
    public void theTypedServerAddressStartsTheEnrolment() throws Exception {
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        AtomicInteger connections = new AtomicInteger();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try {
                    while (true) {
                        server.accept().close();
                        connections.incrementAndGet();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            peer.start();

            EnrollmentActivity screen = openFromLauncher();
            assertFalse(screen.isFinishing());
            TextInputLayout idField = screen.findViewById(ViewIds.viewContainer);
            idField.getEditText().setText("https://127.0.0.1:" + server.getLocalPort());
            screen.findViewById(ViewIds.viewRoot).performClick();

            for (int i = 0; i < 400 && (idField.getError() == null || connections.get() < 2); i++) { // the peer counts after the close
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // The restful API check and then the DSE enrolment request went to the typed server.
            assertTrue("connections: " + connections.get(), connections.get() >= 2);
            assertEquals(screen.getString(StringIds.stringPrivacy), String.valueOf(idField.getError()));
        }
    }
}
