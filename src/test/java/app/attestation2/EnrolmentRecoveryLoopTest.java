package app.attestation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;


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
 * A server that keeps refusing the restful enrolment with the same recoverable answer
 * (DeviceNameChange) is asked again once, not in a loop: the enrolment's cycle protection
 * (CycleProtectionExceptionHandler) lets each kind of recovery run once.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentRecoveryLoopTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSameRecoveryRunsOnlyOnce() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> bodies = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String code = "DeviceNameChange";
            answer(exchange, "[{\"ErrorCode\":\"" + code + "\",\"AdditionalInfo\":\"Front desk 2\"}]");
        });
        server.start();
        try {
            agent.get(ScreenManager.class).redirectWithUrl(new URL(base + "/mc/enrollments/android"));
            Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull(next);
            Robolectric.buildActivity(TallaZoFlowActivity.class, next).setup();
            for (int i = 0; i < 200 && bodies.size() < 2; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(2, bodies.size());
            // A third request would come at once; none comes.
            for (int i = 0; i < 60; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(2, bodies.size());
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
