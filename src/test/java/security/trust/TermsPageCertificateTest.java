package security.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import enrollment6.NetworkManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentKickoffScreenTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import terms.conditions.TcStatusCallback;
import terms.conditions.TcStatusClient;

/**
 * A terms page (the enrolment's, and the terms screen's) is downloaded over HTTPS only from a
 * server whose certificate the agent's trust stores accept: the page of a server whose root the
 * agent does not hold is not fetched; once the root is installed, the same page is.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsPageCertificateTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private KeyStore serverKey;
    private HttpsServer server;
    private String page;

    @Before
    public void startServer() throws Exception {
        serverKey = KeyStore.getInstance("PKCS12");
        serverKey.load(new ByteArrayInputStream(Base64.getDecoder().decode(EnrollmentKickoffScreenTest.SERVER_KEY)), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(serverKey, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            answer(exchange);
        });
        server.start();
        page = "https://127.0.0.1:" + server.getAddress().getPort() + "/terms";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void enrolmentTermsComeOnlyFromATrustedServer() throws Exception {
        NetworkManager terms = agent.get(NetworkManager.class);
        URL url = new URL(page);
        try {
            String body = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> terms.requestPageData(url, continuation));
            fail("the terms of an untrusted server were read: " + body);
        } catch (Exception refused) {
            assertEquals(List.of(), requests);
        }

        trustServerRoot();
        assertEquals("<p>Terms</p>", BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> terms.requestPageData(url, continuation)));
        assertEquals(List.of("GET /terms"), requests);
    }

    @Test
    public void termsScreenPageComesOnlyFromATrustedServer() throws Exception {
        TcStatusClient terms = agent.get(TcStatusClient.class);
        List<String> shown = new CopyOnWriteArrayList<>();
        TcStatusCallback screen = new TcStatusCallback() {
            @Override
            public void onSuccess(String data, String mimeType, String encoding) {
                shown.add(data);
            }

            @Override
            public void onError(String message) {
                shown.add(message);
            }
        };
        terms.fetchStatus(page, screen);
        assertEquals(List.of(), shown);
        assertEquals(List.of(), requests);

        trustServerRoot();
        terms.fetchStatus(page, screen);
        assertEquals(List.of("<p>Terms</p>"), shown);
        assertEquals(List.of("GET /terms"), requests);
    }

    /** As a device enrolled before: it keeps its site, id and the server's root CA. */
    private void trustServerRoot() throws Exception {
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        settings.setDeviceId("AND-0042");
        settings.setSiteName("Head office");
        StringBuilder hex = new StringBuilder();
        for (byte b : serverKey.getCertificateChain("dse")[1].getEncoded()) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                "writeprivateprofstring Comm RootCA_Cert " + hex + "\n__reloadrootca"));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] bytes = "<p>Terms</p>".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
