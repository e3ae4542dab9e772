package net.quaritor.mobicontrol.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.accounts.ConnectionSettings;
import app.catalog.AppCatalogEntry;
import app.catalog.AppCatalogSettings;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.common.kickoff.services.CompanionEnrollmentTest;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The Companion agent's app catalog installs the catalog's mandatory enterprise apps by itself
 * (AppCatalogSync, AppCatalogSyncService, AppCatalogProcessor's queue): once the check-in has sent the
 * device's information, the catalog is fetched and its mandatory apps are queued, the lowest priority
 * number first; the first is downloaded and installed (a package installer session) while the next
 * waits; an app that is not mandatory is left to the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionEnrollmentTest.CompanionApplication.class)
public class CompanionCatalogInstallTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static final String APPS = "{\"Apps\":["
            + "{\"AppID\":\"com.example.mail\",\"InstallURL\":\"BASE/mail.apk\",\"Name\":\"Mail\","
            + "\"Type\":\"APP_TYPE_ENTERPRISE\",\"IconURL\":\"BASE/icons/mail.png\"},"
            + "{\"AppID\":\"com.example.tools\",\"InstallURL\":\"BASE/tools.apk\",\"Name\":\"Tools\","
            + "\"Type\":\"APP_TYPE_ENTERPRISE\",\"Mandatory\":true,\"AppPriority\":\"2\",\"IconURL\":\"BASE/icons/tools.png\"},"
            + "{\"AppID\":\"com.example.notes\",\"InstallURL\":\"BASE/notes.apk\",\"Name\":\"Notes\","
            + "\"Type\":\"APP_TYPE_ENTERPRISE\",\"Mandatory\":true,\"AppPriority\":\"1\",\"IconURL\":\"BASE/icons/notes.png\"}]}";

    @Test
    public void theMandatoryAppsAreInstalledOneAtATimeByPriority() throws Exception {
        ShadowStatFs.registerStats(agent.application().getApplicationInfo().dataDir, 1000, 1000, 1000);
        List<String> apks = new CopyOnWriteArrayList<>();
        HttpServer catalog = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        catalog.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/icons/")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (path.endsWith(".apk") && !apks.contains(path)) {
                apks.add(path);
            }
            byte[] body = (path.equals("/json/catalog")
                    ? APPS.replace("BASE", "http://127.0.0.1:" + exchange.getLocalAddress().getPort()) : "PK")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        catalog.start();
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            agent.get(SettingsStorage.class).setValue(AppCatalogSettings.CATALOG_URL_FLAG,
                    StorageValue.fromString("http://127.0.0.1:" + catalog.getAddress().getPort() + "/catalog"));
            // the catalog's downloads name the enrolled device
            agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
            // the check-in's device information sent, the catalog is fetched
            ServiceController<?> service = ServerCheckInTest.connect(agent, server);

            PackageInstaller installer = agent.application().getPackageManager().getPackageInstaller();
            await(() -> installer.getAllSessions().size() == 1 && "INSTALLING".equals(states().get("com.example.notes")));
            assertEquals(List.of("/notes.apk"), apks);
            assertEquals("PENDING_INSTALL", states().get("com.example.tools"));
            assertEquals("NOT_INSTALLED", states().get("com.example.mail"));

            // the platform's answer to the committed session: the app is installed, the next one still waits
            Context context = agent.application();
            context.sendBroadcast(new Intent("net.quaritor.mobicontrol.INSTALL_COMPLETE").setPackage(context.getPackageName())
                    .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                    .putExtra(PackageInstaller.EXTRA_SESSION_ID, installer.getAllSessions().get(0).getSessionId()));
            await(() -> "INSTALLED".equals(states().get("com.example.notes")));
            assertEquals("PENDING_INSTALL", states().get("com.example.tools"));
            assertEquals(List.of("/notes.apk"), apks);
            service.destroy();
        } finally {
            catalog.stop(0);
        }
    }

    @Test
    public void aMandatoryAppWhoseDownloadCannotStartLetsTheNextOneDownload() throws Exception {
        ShadowStatFs.registerStats(agent.application().getApplicationInfo().dataDir, 1000, 1000, 1000);
        List<String> apks = new CopyOnWriteArrayList<>();
        HttpServer catalog = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        catalog.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/icons/")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (path.endsWith(".apk") && !apks.contains(path)) {
                apks.add(path);
            }
            // the first app's install URL is no absolute URL: its download can't start
            byte[] body = (path.equals("/json/catalog") ? APPS.replace("BASE/notes.apk", "notes.apk")
                    .replace("BASE", "http://127.0.0.1:" + exchange.getLocalAddress().getPort()) : "PK")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        catalog.start();
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            agent.get(SettingsStorage.class).setValue(AppCatalogSettings.CATALOG_URL_FLAG,
                    StorageValue.fromString("http://127.0.0.1:" + catalog.getAddress().getPort() + "/catalog"));
            agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
            ServiceController<?> service = ServerCheckInTest.connect(agent, server);

            await(() -> "INSTALLING".equals(states().get("com.example.tools")));
            assertEquals("DOWNLOAD_FAILED", states().get("com.example.notes"));
            assertEquals(List.of("/tools.apk"), apks);
            service.destroy();
        } finally {
            catalog.stop(0);
        }
    }

    /** The catalog's apps and their install states. */
    private Map<String, String> states() {
        Map<String, String> states = new HashMap<>();
        for (AppCatalogEntry entry : agent.get(AppCatalogCache.class).getFullAppCatEntries()) {
            states.put(entry.getAppTitle(), String.valueOf(entry.getState()));
        }
        return states;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
