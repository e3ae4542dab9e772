package net.quaritor.mobicontrol.enrollment.restful.ui.components.authentication.webbased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import enrollment8.EnrollmentScopeController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import net.quaritor.mobicontrol.enrollment.restful.ui.TallaZoFlowActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import tallazo.TallaZoApi;

/**
 * The browser ends the restful enrolment's web sign-in by opening the agent's redirect URI with the
 * authorization code: the agent trades the code for a token at the token URL the sign-in stored and
 * hands it to the enrolment screen, which continues the enrolment with it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSignInRedirectTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theRedirectsCodeContinuesTheEnrolmentWithItsToken() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> requests = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = "{\"access_token\":\"T\",\"token_type\":\"Bearer\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // what the sign-in's start stored (TallaZoAuthProcessor.processAuthUrlAndSaveAuthDataAsync)
            TallaZoApi storage = agent.get(TallaZoApi.class);
            URL tokenUrl = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/token");
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> storage.saveAuthTokenUrl(tokenUrl, continuation));
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> storage.saveClientId("agent-1", continuation));
            agent.get(EnrollmentScopeController.class).enter();

            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("mdmclient://authentication/sso/?code=c0de"));
            Activity receiver = Robolectric.buildActivity(TallaZoAuthenticationCodeReceiverActivity.class, redirect).setup().get();
            for (int i = 0; i < 400 && !receiver.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }

            assertEquals(List.of("/token?grant_type=authorization_code&code=c0de&client_id=agent-1&redirect_uri=mdmclient%3A%2F%2Fauthentication%2Fsso%2F"), requests);
            assertTrue(receiver.isFinishing());
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(receiver).getResultCode());
            Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(TallaZoFlowActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("T", next.getStringExtra("extra_auth_token"));
        } finally {
            server.stop(0);
        }
    }
}
