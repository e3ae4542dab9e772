package idpsso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * apply SSO on a fully managed device (SsoModule): with the IdP's settings the agent runs its
 * local sign-in server on the loopback address, which answers the apps' requests: another path
 * is told the server works, an origin other than the IdP's entity is refused, a request without a
 * bearer token or with a malformed one is a bad request, a token without an id is unauthorized and
 * other methods are not allowed; "apply SSO wipe" stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class IdpSsoServerTest {
    private static final int PORT = 44367;
    private static final String ORIGIN = "Origin: https://idp.example.com\r\n";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void applySsoRunsTheLocalSignInServer() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("SSO", "MCIdpId"), StorageValue.of("idp-1"));
        settings.setValue(SettingsKey.of("SSO", "IDPEntity"), StorageValue.of("https://idp.example.com/"));
        settings.setValue(SettingsKey.of("SSO", "IDPAuthEndpoint"), StorageValue.of("https://idp.example.com/auth"));
        settings.setValue(SettingsKey.of("SSO", "CertificateIssuer"), StorageValue.of("CN=Example Issuer"));
        settings.setValue(SettingsKey.of("SSO", "CertificateSN"), StorageValue.of("01"));
        // The IdP's key is already stored, so the server asks no metadata of the IdP when it starts.
        agent.get(SsoStorage.class).setPublicKey("not-a-certificate");
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply SSO"));
        assertTrue(ask("GET /status HTTP/1.1\r\n\r\n").startsWith("HTTP/1.0 200 OK"));
        assertTrue(ask("GET /auth HTTP/1.1\r\nOrigin: https://other.example.com\r\n\r\n").startsWith("HTTP/1.0 462"));
        assertTrue(ask("GET /auth HTTP/1.1\r\n" + ORIGIN + "\r\n").startsWith("HTTP/1.0 400 Bad request"));
        assertTrue(ask("GET /auth HTTP/1.1\r\n" + ORIGIN + "Authorization: Bearer abc\r\n\r\n")
                .contains("Malformed token"));
        String token = part("{\"alg\":\"RS256\",\"typ\":\"JWT\"}") + "." + part("{\"iss\":\"https://idp.example.com\"}") + ".c2ln";
        assertTrue(ask("GET /auth HTTP/1.1\r\n" + ORIGIN + "Authorization: Bearer " + token + "\r\n\r\n")
                .startsWith("HTTP/1.0 401 Unauthorized"));
        assertTrue(ask("POST /auth HTTP/1.1\r\n\r\n").startsWith("HTTP/1.0 405"));

        // A token's id is recorded when the server first sees it, so the same token again is refused
        // (here the stored key is no certificate, so the signature check fails after the id is kept).
        long exp = System.currentTimeMillis() / 1000 + 600;
        String once = part("{\"alg\":\"RS256\",\"typ\":\"JWT\"}") + "."
                + part("{\"iss\":\"https://idp.example.com\",\"jti\":\"token-1\",\"exp\":" + exp + "}") + ".c2ln";
        assertTrue(ask("GET /auth HTTP/1.1\r\n" + ORIGIN + "Authorization: Bearer " + once + "\r\n\r\n")
                .startsWith("HTTP/1.0 401 Unauthorized"));
        assertFalse(agent.get(SsoAuthenticator.class).storeJtiIfNew("token-1", exp));

        assertEquals(ScriptResult.OK, scripts.execute("apply SSO wipe"));
        // The server stops on its own thread: wait until its port refuses connections.
        boolean refused = false;
        for (int attempt = 0; attempt < 50 && !refused; attempt++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
                Thread.sleep(100);
            } catch (ConnectException e) {
                refused = true;
            }
        }
        assertTrue(refused);
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** One request on its own connection, as an app sends it; the server's whole answer. */
    private static String ask(String request) throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
                socket.setSoTimeout(10000);
                socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            } catch (ConnectException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
