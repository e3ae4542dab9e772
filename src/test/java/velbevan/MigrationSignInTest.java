package velbevan;

import static org.junit.Assert.assertEquals;

import app.auth2.OAuthConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import enrollment.model.EnrollmentModel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A migrating enrolment that the new server answers with its sign-in settings (OAuthConfig) is
 * recovered by the migration's handlers: the agent opens the anonymous sign-in page, posts its CSRF
 * token, takes the code from the redirect and trades it for the access token the enrolment retries with.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationSignInTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSignInGivesTheEnrolmentItsToken() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> requests = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/authorize")) {
                exchange.getResponseHeaders().add("Location", base + "/login");
                answer(exchange, 302, "text/plain", "");
            } else if (path.equals("/login") && exchange.getRequestMethod().equals("GET")) {
                answer(exchange, 200, "text/html; charset=utf-8", "<input id=\"CSRFToken\" value=\"t0k\">");
            } else if (path.equals("/login")) {
                exchange.getResponseHeaders().add("Location", base + "/sso/?code=c0de");
                answer(exchange, 404, "text/plain", "");
            } else {
                answer(exchange, 200, "application/json", "{\"access_token\":\"T\",\"token_type\":\"Bearer\"}");
            }
        });
        server.start();
        try {
            VelbeVanException recovery = agent.get(VelbeVanException.class);
            EnrollmentModel.Builder builder = EnrollmentModel.builder();
            builder.setUrl(new URL(base + "/mc/enrollments/android"));
            OAuthConfig signIn = new OAuthConfig(base + "/authorize", "agent-1", "mdm", base + "/token");

            Object retried = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> recovery.execute(signIn, builder, continuation));

            assertEquals("T", ((EnrollmentModel.Builder) retried).build().getAuthToken());
            assertEquals(List.of(
                    "GET /authorize?response_type=code&client_id=agent-1&scope=mdm&redirect_uri=mdmclient%3A%2F%2Fauthentication%2Fsso%2F",
                    "GET /login",
                    "POST /login CSRFToken=t0k",
                    "GET /token?grant_type=authorization_code&code=c0de&client_id=agent-1&redirect_uri=mdmclient%3A%2F%2Fauthentication%2Fsso%2F"),
                    requests);
        } finally {
            server.stop(0);
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
