package net.quaritor.mobicontrol.common.kickoff.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;
import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import enrollment2.ViewIds;

/**
 * The legacy enrolment through the server's enrolment service (DSE): the user types the server's
 * address; the server has no restful enrolment service, its DSE answers the enrolment information,
 * and the enrolment screen opens the kickoff screen, which enrols with it.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentKickoffScreenTest {
    /** The server's key and certificate (EC P-256, address 127.0.0.1) with its root CN=Test DSE Root, PKCS#12, password "changeit". */
    public static final String SERVER_KEY = "MIIF6gIBAzCCBZQGCSqGSIb3DQEHAaCCBYUEggWBMIIFfTCCASQGCSqGSIb3DQEHAaCCARUEggERMIIBDTCCAQkGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRY8U/X5T5K6ehzAu9V+SFyTGVc2wICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEFmuO17NFStEeH83kIEkNjMEUHYDnx1/v05jPph29UZxiBIARu0nCTdhr7ZYuklC8HzVm3MpI/yZpX2AAYfK7qkUq6m5yHxXr7A2TrPoovyPsbXpUVHBP3Oc5liGzJNLmI00MTowFQYJKoZIhvcNAQkUMQgeBgBkAHMAZTAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3NDgyMjM3MzU0MIIEUQYJKoZIhvcNAQcGoIIEQjCCBD4CAQAwggQ3BgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFIURneR+YQOwpfHJn9O1KWWw02TLAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQUuuStTk5Nq7+fWSOXs1SSoCCA8CR7JMkpSjenMyHqB9C9Fh+Q6/ZjR+9V1iU5DYnfCgsmYlEUGYqt6CmajC8WJEt5oA8ofADvKzCOeCMZ7gfEBxxnuYeS52jYPVvQdC7xNUcj/DfPEaEdBxfEg8ETio40VYkcoVmsVADNGmRL5HwtbARLS5WfNShk+0NfqWwFY+VSxQKYctdFz+VBfNaytKUPbSZmhjX4MIVm8RnNh/wvQE8A+oIYG/kBIxBxgC0Kxxi0poMiuo3TmcxcNHSUpGuUgLMj9+F0wZPdSz18p0cZtw/rIzJ5IZMticKpGltjtTFRNVRrSon8VEUSfsdyy+wdEr6yR+00zh36aDWOusRBR44aUEdzvNTrrS2MJOBZuyrgT96UAVzxDRLiZ1lCwR+vNfhgMTovyoIvn1onRi/7/OnACYUcPDCH9nxQb34Yka8BHhq7G3veErJzcegGxsknSMmmKQrXAHiGA5PHp4sp8610ei91QWRvawN4hdb7yQsq2WECCMnNqOvAOc1OXk6O0m8m3TKaIzKq+1XzZZKxcgdp64DT9oRx1GMoqgclHlZJdpjXWZa3Y7rfeNQ5SsX4gOO0xlPj52F9XbgDivnuM8doABJ13sdrrabcr9x1wxcoe21SOw2irKcbUedbBwpCjNS058lN2Y6n1FG35fcihvCBXLP5uX+1Dndc65mHXih9xx5z9xjS8/FXNaW5Hyg/Xuksy2/6sBtBGDla8kuwIWwhl3vp6bWMYd8sUARM+JJK6JuytwZEJd0rJKpOve6D5wlUEE4bbSMtYKQB3RjSs1AEW8I2jLky7BMALt0Ec9czes6eFcx7mGFiU5HqIRLmc/0HLXFeKfCZlHMRnJKFrbBJNC5SZGd1eStrG4U61VTHtlsSAXWhaIZgoiFQAo8A6YrslTgwJq8AX6WXhLvqFDmC4LhPZLkK7ujayItWDZZx4Z9bj9+HP9h6QWYe2BQlflnYvDPatRgyYjn8wATNdqdyIYxPxy9X//TSwIYGp87vPNl9A3GWaMJGAUrROD9aYgV/7crkQuvV9ALtuaC2jdEyoHcaplmtUHP40+RLhDWUhrbCKwigJCW8JApFKYPLZyVp6ie+NHTNuDiH7HygsQQTsownM/0hD8cL05prUyJCIGC1DjpcjC1heRMBeEr0Jso45X9iZ1YDw7eLV/BZp/46PSODWnlMH0666iknO/VhKxuvnIJRCDdbR0u0nCRpYABmqycPrXfYUmletBfnST3Uj06GB9+xO2Y4hnCT1XH6Pal32326dJWFfqpQtcvXAMwTTAxMA0GCWCGSAFlAwQCAQUABCCVymZhOiE+mHdIjtkneg7bUTgXbiDTzjDt8/Gd5KHo3wQUapTu1DtEC114TPiwcpcx1eqKuYcCAicQ";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aServerWithAnEnrolmentServiceOpensTheKickoffScreen() throws Exception {
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        KeyStore serverKey = KeyStore.getInstance("PKCS12");
        serverKey.load(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(SERVER_KEY)), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(serverKey, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        // The agent trusts the server's root: a device enrolled before keeps its site, id and root CA.
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        settings.setDeviceId("AND-0042");
        settings.setSiteName("Head office");
        StringBuilder hex = new StringBuilder();
        for (byte b : serverKey.getCertificateChain("dse")[1].getEncoded()) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                "writeprivateprofstring Comm RootCA_Cert " + hex + "\n__reloadrootca"));

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        List<String> requests = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (exchange.getRequestURI().getPath().startsWith("/mc/EnrollInfo")) {
                answer(exchange, 200, "{\"DsList\":[\"127.0.0.1:" + server.getAddress().getPort() + "\"],\"SiteName\":\"Site\",\"DeviceClass\":\"Class\","
                        + "\"AddDeviceRuleId\":7,\"DeviceFamily\":4}");
            } else {
                answer(exchange, 404, "");
            }
        });
        server.start();
        try {
            EnrollmentActivity screen = openFromLauncher();
            TextInputLayout idField = screen.findViewById(ViewIds.viewContainer);
            idField.getEditText().setText("https://127.0.0.1:" + server.getAddress().getPort());
            screen.findViewById(ViewIds.viewRoot).performClick();

            Intent next = null;
            for (int i = 0; i < 400 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                next = Shadows.shadowOf(screen).getNextStartedActivity();
            }
            // No restful enrolment service; the DSE's enrolment information opens the kickoff screen.
            assertNotNull("requests: " + requests, next);
            assertEquals(EnrollmentKickoffActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(List.of("GET /mc/enrollments/android", "GET /mc/EnrollInfo/?deviceFamily=4"), requests);

            // The kickoff screen's enrolment takes the DSE's site and device class.
            EnrollmentKickoffActivity kickoff = Robolectric.buildActivity(EnrollmentKickoffActivity.class, next).setup().get();
            // the enrolment's thread writes the site, then the class
            for (int i = 0; i < 400 && !("Site".equals(settings.getSiteName().orNull())
                    && "Class".equals(settings.getDeviceClass().orNull())); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertFalse(kickoff.isFinishing());
            assertEquals("Site", settings.getSiteName().orNull());
            assertEquals("Class", settings.getDeviceClass().orNull());
        } finally {
            server.stop(0);
        }
    }

    private EnrollmentActivity openFromLauncher() {
        agent.injector();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(agent.application(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(EnrollmentActivity.class, next).setup().get();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
