package enrollment.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import net.quaritor.mobicontrol.core.R;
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
 * The server refuses the restful enrolment until its terms and conditions are accepted
 * (TermsAndConditionsNotAccepted, with the terms' page and heading): the enrolment screen shows the
 * terms, downloaded from the page the server named.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRefusalForTermsShowsTheTerms() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> requests = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            if (exchange.getRequestURI().getPath().equals("/terms")) {
                answer(exchange, 200, "text/html", "<p>Use this device <b>for work</b>.</p>");
            } else {
                answer(exchange, 403, "application/json", "[{\"ErrorCode\":\"TermsAndConditionsNotAccepted\",\"AdditionalInfo\":"
                        + "{\"TermsAndConditionsUrl\":\"" + base + "/terms\",\"TermsAndConditionsHeading\":\"Terms\","
                        + "\"TermsAndConditionsViewConfigType\":\"text\"}}]");
            }
        });
        server.start();
        try {
            // Where the host URL navigator sends a server whose restful enrolment service answered.
            agent.get(ScreenManager.class).redirectWithUrl(new URL(base + "/mc/enrollments/android"));
            Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull(next);
            TallaZoFlowActivity screen = Robolectric.buildActivity(TallaZoFlowActivity.class, next).setup().get();

            TextView terms = null;
            for (int i = 0; i < 400 && (terms == null || terms.getText().length() == 0); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                Fragment shown = screen.getSupportFragmentManager().findFragmentById(app.provisioning.navigation.ViewIds.fragmentContainerId);
                terms = shown != null && shown.getView() != null ? shown.getView().findViewById(R.id.tv_terms) : null;
            }
            assertNotNull(terms);
            assertEquals("Use this device for work.", terms.getText().toString().trim());
            assertEquals(List.of("POST /mc/enrollments/android", "GET /terms"), requests);
        } finally {
            server.stop(0);
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
