package app.attestation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.accounts.ConnectionSettings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import enrollment.screen.ScreenManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.enrollment.restful.ui.TallaZoFlowActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server refuses the restful enrolment with a recoverable answer: the enrolment takes what the
 * answer gives (a new device name, DeviceNameChange; a new device id, DeviceIdChange,
 * DeviceIdChangeHandler) and asks again with it. A server that keeps giving the same answer is
 * asked again once, not in a loop: the cycle protection (CycleProtectionExceptionHandler) lets each
 * kind of recovery run once.
 */
@RunWith(RobolectricTestRunner.class)
public class RestfulEnrolmentRecoveryTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRenamedDeviceEnrolsAgainUnderItsNewName() throws Exception {
        List<String> bodies = enrol("DeviceNameChange", "UnauthorizedUser", "Front desk 2", 2);
        assertEquals(2, bodies.size());
        assertEquals("Front desk 2", agent.get(ConnectionSettings.class).getDeviceName().get());
        assertTrue(bodies.get(1), bodies.get(1).contains("Front desk 2"));
    }

    @Test
    public void aDeviceGivenANewIdEnrolsAgainUnderIt() throws Exception {
        List<String> bodies = enrol("DeviceIdChange", "UnauthorizedUser", "id-7f3a9c", 2);
        assertEquals(2, bodies.size());
        assertEquals("id-7f3a9c", agent.get(ConnectionSettings.class).getDeviceId().orNull());
        assertFalse(bodies.get(0), bodies.get(0).contains("id-7f3a9c"));
        assertTrue(bodies.get(1), bodies.get(1).contains("id-7f3a9c"));
    }

    @Test
    public void theSameRecoveryRunsOnlyOnce() throws Exception {
        // A third request would come at once; none comes.
        List<String> bodies = enrol("DeviceNameChange", "DeviceNameChange", "Front desk 2", 3);
        assertEquals(2, bodies.size());
    }

    /**
     * Opens the restful enrolment against a local server that answers the first request with
     * {@code first} and every later one with {@code then}, and waits until {@code until} requests
     * came or about 3 s passed after the second.
     */
    private List<String> enrol(String first, String then, String info, int until) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> bodies = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String code = bodies.size() == 1 ? first : then;
            answer(exchange, "[{\"ErrorCode\":\"" + code + "\",\"AdditionalInfo\":\"" + info + "\"}]");
        });
        server.start();
        try {
            agent.get(ScreenManager.class).redirectWithUrl(new URL(base + "/mc/enrollments/android"));
            Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull(next);
            Robolectric.buildActivity(TallaZoFlowActivity.class, next).setup();
            for (int i = 0; i < 400 && bodies.size() < 2; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            for (int i = 0; i < 60 && bodies.size() >= 2 && bodies.size() < until; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            return bodies;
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
