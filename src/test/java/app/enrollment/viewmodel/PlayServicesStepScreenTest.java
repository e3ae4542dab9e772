package app.enrollment.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import enrollment.screen.ScreenManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.enrollment.restful.ui.TallaZoFlowActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * On a fully managed device the server asks for a Play Integrity check during the restful
 * enrolment; the device has no Google Play services, so the attestation fails inside Play services
 * and the enrolment screen shows its Play services step: the integrity check needs Play services,
 * and a retry button, which asks the server again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PlayServicesStepScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void missingPlayServicesAtTheIntegrityCheckShowThePlayServicesStep() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger asked = new AtomicInteger();
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            answer(exchange, "[{\"ErrorCode\":\"SafetyNetAttestationRequired\",\"AdditionalInfo\":{\"Nonce\":\"n1\",\"PlayIntegrityAvailable\":\"1\"}}]");
        });
        server.start();
        try {
            agent.get(ScreenManager.class).redirectWithUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/mc/enrollments/android"));
            Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull(next);
            FragmentActivity screen = Robolectric.buildActivity(TallaZoFlowActivity.class, next).setup().get();
            Fragment shown = null;
            String text = null;
            for (int i = 0; i < 400; i++) {
                ShadowLooper.idleMainLooper();
                shown = screen.getSupportFragmentManager().findFragmentById(app.provisioning.navigation.ViewIds.fragmentContainerId);
                if (shown instanceof GooglePlayServicesStatusFragment && shown.getView() != null) {
                    text = ((TextView) shown.getView().findViewById(R.id.play_services_status)).getText().toString();
                    if (text.equals(screen.getString(R.string.play_services_error_attestation))) {
                        break;
                    }
                }
                Thread.sleep(50);
            }
            assertNotNull("shown: " + shown, shown);
            assertEquals(GooglePlayServicesStatusFragment.class, shown.getClass());
            assertEquals(screen.getString(R.string.play_services_error_attestation), text);
            assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.play_services_retry).getVisibility());
            assertEquals(View.GONE, shown.getView().findViewById(R.id.play_services_progress).getVisibility());

            // Retry asks the server again
            int before = asked.get();
            shown.getView().findViewById(R.id.play_services_retry).performClick();
            for (int i = 0; i < 400 && asked.get() <= before; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(before + 1, asked.get());
        } finally {
            server.stop(0);
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
