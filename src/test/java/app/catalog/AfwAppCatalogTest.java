package app.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.accounts.ConnectionSettings;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.schedule.AlarmScheduler;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The Android Enterprise device owner's app catalog, loaded as the server's "apply AppCatalogSchedule"
 * has it loaded (its alarm goes off): a mandatory enterprise app's pre-install script runs before the
 * app is downloaded; a Play app's managed configuration is parsed by the restriction parsers bound per
 * value type, and an item of a type that has no parser is left out; a Snap app goes to the Snap agent,
 * whose service (an outside app) can't be reached here, so the server hears that the Snap sync failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class AfwAppCatalogTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> eventLog = new CopyOnWriteArrayList<>();

    @Test
    public void theMandatoryAppsPreInstallScriptRunsBeforeItsDownload() throws Exception {
        install("com.example.other");
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(agent.application(), DeviceAdminAdapter.class);
        AtomicBoolean ranBeforeDownload = new AtomicBoolean();
        String catalog = "{\"Apps\":[{\"AppID\":\"com.example.mail\",\"InstallURL\":\"BASE/mail.apk\",\"Name\":\"Mail\","
                + "\"Type\":\"APP_TYPE_ENTERPRISE\",\"Mandatory\":true,\"Version\":\"1.0\",\"Scripts\":[{\"ScriptType\":1,"
                + "\"ScriptText\":\"afw_prevent_uninstall com.example.other enable\",\"ReferenceId\":\"pre-1\"}]}]}";
        HttpServer server = catalogServer(catalog,
                () -> ranBeforeDownload.set(dpm.isUninstallBlocked(admin, "com.example.other")));
        try {
            loadCatalogOnSchedule();
            waitFor(() -> requests.contains("/mail.apk"));
            assertTrue("the app was downloaded", requests.contains("/mail.apk"));
            assertTrue("the pre-install script ran before the download", ranBeforeDownload.get());
            waitFor(() -> eventLog.contains("Mail - Successfully executed pre-install script"));
            assertTrue(eventLog.toString(), eventLog.contains("Mail - Successfully executed pre-install script"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The catalog's restriction items are parsed by the parser bound for their type (boolean, integer,
     * multiselect); an item of a type that no parser is bound for is left out (so are the two value types
     * whose names the start holds back: their parsers are not bound), and the rest of the app's
     * configuration is still applied.
     */
    @Test
    public void restrictionItemsWithoutABoundParserAreLeftOut() throws Exception {
        install("com.example.browser");
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(agent.application(), DeviceAdminAdapter.class);
        String catalog = "{\"Apps\":[{\"AppID\":\"com.example.browser\",\"InstallURL\":\"market://details?id=com.example.browser\","
                + "\"Type\":\"APP_TYPE_CONSUMER\",\"RestrictionValues\":["
                + "{\"Type\":\"BooleanRestrictionValue\",\"Name\":\"incognito\",\"Value\":true},"
                + "{\"Type\":\"IntegerRestrictionValue\",\"Name\":\"tabs\",\"Value\":4},"
                + "{\"Type\":\"MultiselectRestrictionValue\",\"Name\":\"sites\",\"Value\":[\"a.example\",\"b.example\"]},"
                + "{\"Type\":\"unbound\",\"Name\":\"homepage\",\"Value\":\"https://start.example\"}]}]}";
        HttpServer server = catalogServer(catalog, () -> { });
        try {
            loadCatalogOnSchedule();
            waitFor(() -> !dpm.getApplicationRestrictions(admin, "com.example.browser").isEmpty());
            Bundle browser = dpm.getApplicationRestrictions(admin, "com.example.browser");
            assertTrue(browser.getBoolean("incognito"));
            assertEquals(4, browser.getInt("tabs"));
            assertArrayEquals(new String[] {"a.example", "b.example"}, browser.getStringArray("sites"));
            assertFalse("an item without a parser", browser.containsKey("homepage"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A Snap app of the catalog goes to the Snap agent (SnapLockdownManager): with the agent installed at a
     * supported version but its service out of reach (an outside app, not bound here), the sync fails and
     * the server's event log hears that the Snap agent is not enrolled or can't be reached.
     */
    @Test
    public void aSnapAppWhoseAgentCantBeReachedIsReportedToTheServer() throws Exception {
        PackageInfo snap = install("net.quaritor.snap");
        snap.versionName = "2026.1.0";
        String catalog = "{\"Apps\":[{\"AppID\":\"snap-guid-1\",\"InstallURL\":\"snap://snap-guid-1\",\"Name\":\"Inspection\","
                + "\"Type\":\"APP_TYPE_SNAP\",\"Version\":\"3\",\"TenantId\":\"tenant-1\",\"InstanceId\":\"instance-1\","
                + "\"RequiredMinimumSnapAgentVersion\":\"2026.0.0\"}]}";
        String notReached = agent.application().getString(R.string.str_snap_not_enrolled_error);
        HttpServer server = catalogServer(catalog, () -> { });
        try {
            loadCatalogOnSchedule();
            waitFor(() -> eventLog.contains(notReached));
            assertTrue(eventLog.toString(), eventLog.contains(notReached));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The catalog server: the catalog (its "BASE" the server's address) and the apps' files; a request for
     * a file first runs the given check.
     */
    private HttpServer catalogServer(String catalog, Runnable onDownload) throws Exception {
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> eventLog.add(String.valueOf(message.getExtras().<EventLogMessage>getObject("message").getText())));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".apk")) {
                onDownload.run();
            }
            requests.add(path);
            byte[] body = (path.equals("/json/catalog") ? catalog.replace("BASE", base) : "PK").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        agent.get(SettingsStorage.class).setValue(AppCatalogSettings.CATALOG_URL_FLAG, StorageValue.fromString(base + "/catalog"));
        // enrolled, on a network with internet access, with room for the apps
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        ShadowStatFs.registerStats(agent.application().getApplicationInfo().dataDir, 1000, 1000, 1000);
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return server;
    }

    /** "apply AppCatalogSchedule" with a refresh every 2 hours; its alarm goes off and the catalog is fetched. */
    private void loadCatalogOnSchedule() throws Exception {
        shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("AppCatalogSchedule", "HourlySchedule"),
                StorageValue.fromString("2,2026-01-01T00:00:00+0000,0"));
        String action = AlarmScheduler.ACTION_PREFIX + AppCatalogScheduleStorage.scheduleKey;
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply AppCatalogSchedule"));
        waitFor(() -> AppCatalogScheduleTest.alarm(agent.application(), action) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = AppCatalogScheduleTest.alarm(agent.application(), action);
        assertNotNull("the schedule's alarm", alarm);
        agent.application().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        // the fetch waits up to 10 s so that devices spread their requests
        waitFor(() -> requests.contains("/json/catalog"));
        assertTrue("the catalog was fetched", requests.contains("/json/catalog"));
    }

    private PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        return shadowOf(agent.application().getPackageManager()).getInternalMutablePackageInfo(packageName);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
