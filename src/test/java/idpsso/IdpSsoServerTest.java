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
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.lockdown.DirectoryType;
import app.lockdown.LockdownUserDetails;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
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
 * other methods are not allowed; "apply SSO wipe" stops it. A token that the IdP signed passes the
 * checks on to the IdP's sign-in; expired, for another audience or with another token's signature, it
 * is unauthorized; with the kiosk's sign-in on, it passes only while a kiosk user is signed in through
 * the IdP.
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

    /** The IdP's signing certificate (self-signed, RSA, CN=Example IdP) and its private key (PKCS#8). */
    private static final String IDP_CERTIFICATE = "MIICCjCCAXOgAwIBAgIUB68K1yUSKCiZquSr5nSoLEg8jQ4wDQYJKoZIhvcNAQELBQAwFjEUMBIGA1UEAwwLRXhhbXBsZSBJZFAwIBcNMjYxMjE4MDIyODI0WhgPMjEyNjExMjQwMjI4MjRaMBYxFDASBgNVBAMMC0V4YW1wbGUgSWRQMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCqs/CjvsZrcC5mB4gYs2eEyOLevAMR/VTvn+dYwM35FDh7SwI5xLN5bZ+lByo9zcalhIUvoKbyEc4941jgeARpmJLsoPEAnJJ7ErC3amwYPeL8xGNc2bS0Avo63nlZOGcp5Uf8zBVDohBSTswrd2HdTRvrX35vHs4sgcQXdN+swIDAQABo1MwUTAdBgNVHQ4EFgQURx0pYDNc2HSbyBoGXLvIjAtymsUwHwYDVR0jBBgwFoAURx0pYDNc2HSbyBoGXLvIjAtymsUwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOBgQC9V6mujg4X/9iZqJjNhjDHXsr97U7Ezpl9StSYgx78v97ItiB8qOyAZK+tY33+S8jKmpU5ZX4RIOeR49CpvbHs8ZYXBVyvbWCVWJs1w3WU/XMHik6p1/VieAdqGlqhQutnN7N51ySg8E612VKqtqNA4wp62tEoi11lsVWclalMpA==";
    private static final String IDP_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAMKqz8KO+xmtwLmYHiBizZ4TI4t68AxH9VO+f51jAzfkUOHtLAjnEs3ltn6UHKj3NxqWEhS+gpvIRzj3jWOB4BGmYkuyg8QCcknsSsLdqbBg94vzEY1zZtLQC+jreeVk4ZynlR/zMFUOiEFJOzCt3Yd1NG+tffm8eziyBxBd036zAgMBAAECgYEAuQH3lDOpJz1/9aNBtovQWRRdark7HKDi4mUhCaZJL7xYtm9es1NRBsfzihcfqeHRx/2qT3bD0GQmdFipUlHjbZith0l9eECyOzPudilU41xCoExXQcQj8LfK10tA7Iw+2teKFn1wr1o5gOez7XzFz2LgPmxuS0ZRiR9T+XxrwCECQQD01q6sKF92xKVrfsw2rJgM/wCX98bDbQXju+2Zw43mw2wIV2FGu8WZgkQSAD7hELpoCpWZ/xS2oFGAPNl5WyJRAkEAy4qebjA2cyFr5+SJobggz4vet8P+M5AmYq6gIqeGiV6temxAPEKYIk2nKTHfZ3zrdrBPSUxueclUmDjuFGjrwwJBAMdHjXh2i+0BdZqe49yEcmXxkCwg8ljR/f80UNncfz0aRm4roPOPle+yRXFZXdSWZwKTytxC8DsNFgkIfgH2mWECQBsjVlBWuUvMbviyLe+T/zvs6DsUNLZnR9bsdYlpULTMHNEv0bi3IFWiiOEjNygzLanbhBa/zBMM1uyc2pF6E8UCQQDYfVU7iOoCtkzloXuz6xCe83FtIVSlA/fY/YNbjg8iHaU53ubG+pv3P07LhOl9s29mkx9YU6g45foqEfn3BJiv";
    /** The IdP's entity; its metadata (asked for when a signature fails) is on a local port nothing listens on. */
    private static final String ENTITY = "https://localhost:1";

    @Test
    public void aTokenThatTheIdpSignedIsCheckedAndAnyOtherRefused() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("SSO", "MCIdpId"), StorageValue.of("idp-1"));
        settings.setValue(SettingsKey.of("SSO", "IDPEntity"), StorageValue.of(ENTITY + "/"));
        settings.setValue(SettingsKey.of("SSO", "IDPAuthEndpoint"), StorageValue.of(ENTITY + "/auth"));
        settings.setValue(SettingsKey.of("SSO", "CertificateIssuer"), StorageValue.of("CN=Example Issuer"));
        settings.setValue(SettingsKey.of("SSO", "CertificateSN"), StorageValue.of("01"));
        agent.get(SsoStorage.class).setPublicKey(IDP_CERTIFICATE);
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("apply SSO"));
        String origin = "Origin: " + ENTITY + "\r\n";
        long now = System.currentTimeMillis() / 1000;

        // A token that the IdP signed passes every check and goes on to the IdP's sign-in, which
        // fails here (500): the agent holds no client certificate for it.
        assertTrue(ask(request(origin, signed(claims("t-1", "mobicontrolmobilesso", now + 600))))
                .startsWith("HTTP/1.0 500 ERROR"));
        // The not-before claim is optional: a signed token without it passes the checks as well.
        String withoutNotBefore = "{\"iss\":\"" + ENTITY + "\",\"aud\":\"mobicontrolmobilesso\",\"jti\":\"t-9\",\"exp\":"
                + (now + 600) + ",\"iat\":" + (now - 300) + "}";
        assertTrue(ask(request(origin, signed(withoutNotBefore))).startsWith("HTTP/1.0 500 ERROR"));
        // The same token but expired (beyond the minute's leeway), or for another audience, is refused.
        assertTrue(ask(request(origin, signed(claims("t-2", "mobicontrolmobilesso", now - 120))))
                .startsWith("HTTP/1.0 401 Unauthorized"));
        assertTrue(ask(request(origin, signed(claims("t-3", "another-app", now + 600))))
                .startsWith("HTTP/1.0 401 Unauthorized"));
        // With the kiosk's sign-in on, apps are signed in only while a kiosk user is, through the IdP.
        LockdownSettingsStore kiosk = agent.get(LockdownSettingsStore.class);
        settings.setValue(SettingsKey.of("Kiosk", "AuthEnabled"), StorageValue.of(true));
        assertTrue(ask(request(origin, signed(claims("t-6", "mobicontrolmobilesso", now + 600))))
                .startsWith("HTTP/1.0 412"));
        kiosk.saveLoggedInUser(kioskUser(DirectoryType.MS_AUTHENTICATOR));
        kiosk.saveUserLoggedIn(true);
        assertTrue(ask(request(origin, signed(claims("t-7", "mobicontrolmobilesso", now + 600))))
                .startsWith("HTTP/1.0 412"));
        kiosk.saveLoggedInUser(kioskUser(DirectoryType.SOTI_IDP));
        assertTrue(ask(request(origin, signed(claims("t-8", "mobicontrolmobilesso", now + 600))))
                .startsWith("HTTP/1.0 500 ERROR"));

        // A token whose signature the IdP made for another token is unauthorized (the agent asks the
        // IdP's metadata for a newer key once, which fails here, and drops the key it had: so last).
        String token = signed(claims("t-4", "mobicontrolmobilesso", now + 600));
        String other = signed(claims("t-5", "mobicontrolmobilesso", now + 600));
        String forged = token.substring(0, token.lastIndexOf('.')) + other.substring(other.lastIndexOf('.'));
        assertTrue(ask(request(origin, forged)).startsWith("HTTP/1.0 401 Unauthorized"));

        assertEquals(ScriptResult.OK, scripts.execute("apply SSO wipe"));
    }

    private static LockdownUserDetails kioskUser(DirectoryType directory) {
        return new LockdownUserDetails("u-1", "Ann", "Lee", "ann", "ann@example.com", "g1", "Group 1",
                directory.getDirectoryName(), "d-1", String.valueOf(directory.getValue()), "1", "", "", -1);
    }

    private static String claims(String id, String audience, long expiry) {
        long issued = Math.min(expiry, System.currentTimeMillis() / 1000) - 300;
        return "{\"iss\":\"" + ENTITY + "\",\"aud\":\"" + audience + "\",\"jti\":\"" + id + "\",\"exp\":" + expiry
                + ",\"nbf\":" + issued + ",\"iat\":" + issued + "}";
    }

    private static String request(String origin, String token) {
        return "GET /auth HTTP/1.1\r\n" + origin + "Authorization: Bearer " + token + "\r\n\r\n";
    }

    /** A token with the given payload, signed with the IdP's key. */
    private static String signed(String payload) throws Exception {
        String input = part("{\"alg\":\"RS256\",\"typ\":\"JWT\"}") + "." + part(payload);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(IDP_KEY))));
        signature.update(input.getBytes(StandardCharsets.UTF_8));
        return input + "." + Base64.encodeToString(signature.sign(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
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
