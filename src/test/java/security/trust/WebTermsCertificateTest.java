package security.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import enrollment.screen.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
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

import app.provisioning.navigation.ViewIds;

/**
 * The server asks for its terms as a web page: the enrolment screen shows them in a web view whose
 * client hands TLS errors to the agent's certificate check; a page whose certificate was issued by
 * no authority of the agent's trust stores is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTermsCertificateTest {
    private static final String UNKNOWN_ISSUER = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBqjCCARMCFEGpctz///eUy+mTKWmLrQ+AkMOpMA0GCSqGSIb3DQEBCwUAMBIx\n"
            + "EDAOBgNVBAMMB1Rlc3QgQ0EwIBcNMjYxMjE2MjA0MzU5WhgPMjEyNjExMjIyMDQz\n"
            + "NTlaMBQxEjAQBgNVBAMMCTEyNy4wLjAuMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAw\n"
            + "gYkCgYEAwxAMbLn12FTqURx5rtuu0tw4AfzF/r398U4tfC4RliTCIqSPmJFZeWfK\n"
            + "Bdx7y+oVwT5zw2olAughRsegUdMYCHvewe+2jcNKCP1iAPN50wjKOiDbpiRYMB1D\n"
            + "L3Kb2L3xecErRm4K8jq6WY/nyg6TEb0PjLMiBwZN9gugJ16r2R8CAwEAATANBgkq\n"
            + "hkiG9w0BAQsFAAOBgQBdVwiaXbAd0ILGQw1cenCqZGk5m6xKq8GY9ZD9MCPqjzjK\n"
            + "HlgI0HfKZNyKjFkTOSJBShGlj8xJ1SvGj32rulNfJ9q4C/EfGspwfjDE1Xy9X+rU\n"
            + "hgaV6wffJFnZBRAxk3FNYZ6wk5RIJ0dZmzjkq3ySNVN3McFgcdK1XsI/Ysh4Pg==\n"
            + "-----END CERTIFICATE-----\n";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void webTermsCancelAPageWithAnUntrustedCertificate() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> answer(exchange, 403, "[{\"ErrorCode\":\"TermsAndConditionsNotAccepted\","
                + "\"AdditionalInfo\":{\"TermsAndConditionsUrl\":\"" + base + "/terms\",\"TermsAndConditionsHeading\":\"Terms\","
                + "\"TermsAndConditionsViewConfigType\":\"web\"}}]"));
        server.start();
        try {
            agent.get(ScreenManager.class).redirectWithUrl(new URL(base + "/mc/enrollments/android"));
            Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull(next);
            TallaZoFlowActivity screen = Robolectric.buildActivity(TallaZoFlowActivity.class, next).setup().get();

            WebView web = null;
            for (int i = 0; i < 400 && web == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                Fragment shown = screen.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainerId);
                web = shown != null && shown.getView() != null ? shown.getView().findViewById(ViewIds.termsWebView) : null;
            }
            assertNotNull(web);
            assertEquals(base + "/terms", Shadows.shadowOf(web).getLastLoadedUrl());

            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(UNKNOWN_ISSUER.getBytes(StandardCharsets.US_ASCII)));
            List<String> answers = new CopyOnWriteArrayList<>();
            SslErrorHandler handler = new SslErrorHandler() {
                @Override
                public void proceed() {
                    answers.add("proceed");
                }

                @Override
                public void cancel() {
                    answers.add("cancel");
                }
            };
            Shadows.shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                    new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(certificate), "https://127.0.0.1/terms"));
            for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(List.of("cancel"), answers);
        } finally {
            server.stop(0);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
