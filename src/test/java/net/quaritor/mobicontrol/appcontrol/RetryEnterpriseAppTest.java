package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.accounts.ConnectionSettings;
import app.catalog.AppCatalogSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

/**
 * "retry_enterprise_app PKG" on an Android Enterprise device owner: the app's catalog entry is
 * read from the catalog server and the download of the entry that the device's catalog holds starts
 * again; a package the catalog doesn't hold as an enterprise app, or no catalog at all, fails. An app
 * with an XtHubConfigURL is fetched from the catalog's file redirect (XTreme Hub) server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class RetryEnterpriseAppTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private final CountDownLatch downloaded = new CountDownLatch(1);
    private final CountDownLatch fromHub = new CountDownLatch(1);

    @Test
    public void retryDownloadsTheEnterpriseAppAgain() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        onlineAndEnrolled();
        assertEquals("no catalog server", ScriptResult.FAILED, scripts.execute("retry_enterprise_app com.example.mail"));

        HttpServer server = catalogServer();
        try {
            assertEquals(ScriptResult.FAILED, scripts.execute("retry_enterprise_app com.example.maps"));
            assertEquals(ScriptResult.FAILED, scripts.execute("retry_enterprise_app com.example.mail com.example.maps"));
            assertEquals(ScriptResult.OK, scripts.execute("retry_enterprise_app com.example.mail"));
            assertTrue("the app's download started", await(downloaded, 20));
        } finally {
            server.stop(0);
        }
    }

    /**
     * An app with an XtHubConfigURL is fetched from the file redirect server, its host put in for %HOST% (its own
     * program: the device owner's catalog downloads and installs one app at a time).
     */
    @Test
    public void anAppWithAnXtHubUrlIsFetchedFromTheFileRedirectServer() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        onlineAndEnrolled();
        HttpServer server = catalogServer();
        try {
            assertEquals(ScriptResult.OK, scripts.execute("retry_enterprise_app com.example.docs"));
            assertTrue("the app's download from the hub started", await(fromHub, 20));
        } finally {
            server.stop(0);
        }
    }

    private void onlineAndEnrolled() {
        // enrolled: the catalog's downloads name the device
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        // on a network with internet access, with room for the app
        ShadowStatFs.registerStats(agent.application().getApplicationInfo().dataDir, 1000, 1000, 1000);
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The catalog server, the device's catalog URL, and the catalog that the device holds since its last sync. */
    private HttpServer catalogServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String catalog = "{\"Apps\":[{\"AppID\":\"com.example.mail\",\"InstallURL\":\"" + base + "/mail.apk\","
                + "\"Type\":\"APP_TYPE_ENTERPRISE\"},{\"AppID\":\"com.example.maps\",\"InstallURL\":\"market://details?id=com.example.maps\","
                + "\"Type\":\"APP_TYPE_CONSUMER\"},{\"AppID\":\"com.example.docs\",\"InstallURL\":\"" + base + "/docs.apk\","
                + "\"XtHubConfigURL\":\"http://%HOST%/hub/docs.apk\",\"Type\":\"APP_TYPE_ENTERPRISE\"}],"
                + "\"XtHubClientSettingsUrl\":\"" + base + "/xthub\"}";
        server.createContext("/json/catalog", exchange -> answer(exchange, catalog.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/mail.apk", exchange -> {
            downloaded.countDown();
            answer(exchange, "PK".getBytes(StandardCharsets.UTF_8));
        });
        // the file redirect (XTreme Hub) servers: one, on this machine
        server.createContext("/xthub", exchange -> {
            answer(exchange, ("{\"servers\":[{\"hub\":{\"host\":\"localhost:" + server.getAddress().getPort() + "\",\"device\":\"hub1\"}}]}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/hub/docs.apk", exchange -> {
            fromHub.countDown();
            answer(exchange, "PK".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        agent.get(SettingsStorage.class).setValue(AppCatalogSettings.CATALOG_URL_FLAG, StorageValue.fromString(base + "/catalog"));
        // on Android Enterprise the retry downloads only an entry that the device's catalog holds
        agent.get(AppCatalogCache.class).storeAppCatalogEntries(catalog);
        return server;
    }

    private static boolean await(CountDownLatch latch, int seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (latch.getCount() > 0 && System.nanoTime() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return latch.getCount() == 0;
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
