package app.debugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The agent with its MDM plug-in (the platform-signed enterprise plug-in, sharing the system uid):
 * the server sets the MDM log filter and asks for a debug report, which carries the MDM log
 * (DebugReportPluginModule's collector).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginDebugReportTest.PluginDeviceApplication.class)
public class PluginDebugReportTest {
    /** A device whose platform signed the agent and its enterprise plug-in. */
    public static class PluginDeviceApplication extends EnterpriseApplication {
        @Override
        public void onCreate() {
            Signature platform = new Signature("0123456789abcdef");
            PackageInfo android = new PackageInfo();
            android.packageName = "android";
            android.signatures = new Signature[] {platform};
            shadowOf(getPackageManager()).installPackage(android);
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[] {platform};
            PackageInfo plugin = new PackageInfo();
            plugin.packageName = "net.quaritor.mobicontrol.enterprise";
            plugin.sharedUserId = "android.uid.system";
            plugin.signatures = new Signature[] {platform};
            shadowOf(getPackageManager()).installPackage(plugin);
            super.onCreate();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theDebugReportCarriesTheMdmLog() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("sotimdm_logfilter *:V"));

        // What the device's logcat dumps for the collector (the host has no logcat).
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(downloads.isDirectory() || downloads.mkdirs());
        Files.write(new File(downloads, "acmelog.txt").toPath(), "mdm log line".getBytes(StandardCharsets.UTF_8));

        File zip = new File(agent.get(PathProvider.class).getTmpDirectory() + "mdmreport.zip");
        assertEquals(ScriptResult.OK, scripts.execute("request_debug_report -f mdmreport /t"));
        DebugReportArchiveTest.awaitReports(agent.get(DebugReportManager.class), agent.get(PathProvider.class).getTmpDirectory());
        FileHeader log = new ZipFile(zip).getFileHeader("Logs/acmelog.txt");
        assertNotNull(log);
        try (InputStream in = new ZipFile(zip).getInputStream(log)) {
            assertEquals("mdm log line", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
