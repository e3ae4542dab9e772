package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.debugreport.ReportStatus;
import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Script commands the start binds, run as the server runs them: a script through the started
 * program's script service.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentScriptCommandsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** Ends no JVM: records the status an exit asked for and refuses it. */
    public static final class ExitTrap extends SecurityManager {
        public final List<Integer> statuses = new CopyOnWriteArrayList<>();

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            statuses.add(status);
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void restartAgentImmediatelyEndsTheProcess() {
        ScriptService scripts = agent.get(ScriptService.class);
        ExitTrap trap = new ExitTrap();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            // the command runs on the script's thread and ends the process there; the refused exit fails it
            assertEquals(ScriptResult.FAILED, scripts.execute("restartagent --IMMEDIATELY"));
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(List.of(0), trap.statuses);
    }

    @Test
    public void mdMakesTheDirectoryWithItsParents() {
        ScriptService scripts = agent.get(ScriptService.class);
        File dir = new File(agent.get(PathProvider.class).getTmpDirectory(), "md_one/two");
        assertEquals(ScriptResult.OK, scripts.execute("md " + dir.getPath()));
        assertTrue(dir.isDirectory());
        assertEquals(ScriptResult.OK, scripts.execute("md " + dir.getPath()));
        assertEquals(ScriptResult.FAILED, scripts.execute("md"));
    }

    @Test
    public void showApplicationsChecksEachPackagesComponents() {
        ScriptService scripts = agent.get(ScriptService.class);
        PackageManager packages = agent.application().getPackageManager();
        // a package with an activity, disabled, and a package disabled whole
        PackageInfo tool = new PackageInfo();
        tool.packageName = "com.example.tool";
        tool.applicationInfo = new ApplicationInfo();
        tool.applicationInfo.packageName = tool.packageName;
        tool.applicationInfo.enabled = true;
        ActivityInfo main = new ActivityInfo();
        main.packageName = tool.packageName;
        main.name = "com.example.tool.Main";
        main.applicationInfo = tool.applicationInfo;
        tool.activities = new ActivityInfo[] {main};
        shadowOf(packages).installPackage(tool);
        packages.setComponentEnabledSetting(new ComponentName(tool.packageName, main.name),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        PackageInfo off = new PackageInfo();
        off.packageName = "com.example.off";
        off.applicationInfo = new ApplicationInfo();
        off.applicationInfo.packageName = off.packageName;
        off.applicationInfo.enabled = false;
        shadowOf(packages).installPackage(off);

        assertEquals(ScriptResult.OK, scripts.execute("showapplications disabled"));
        assertEquals(ScriptResult.OK, scripts.execute("showapplications all"));
        // the filter is matched as written
        assertEquals(ScriptResult.FAILED, scripts.execute("showapplications Disabled"));
        assertEquals(ScriptResult.FAILED, scripts.execute("showapplications"));
    }

    @Test
    public void uploadDebugReportKeepsACopyOnTheSdcardWhenTheUploadFails() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        PathProvider paths = agent.get(PathProvider.class);
        File source = new File(agent.application().getFilesDir(), "bugreport.txt");
        Files.write(source.toPath(), "report body".getBytes(StandardCharsets.UTF_8));

        // the support server's address does not resolve, so the upload fails
        assertEquals(ScriptResult.FAILED, scripts.execute("upload_debug_report file://" + source.getPath()));
        File kept = new File(paths.getSdcardRoot(), "bugreport.txt");
        assertEquals("report body", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(paths.getTmpDirectory(), "bugreport.txt").exists());
        assertEquals(ScriptResult.FAILED, scripts.execute("upload_debug_report"));
    }

    @Test
    public void sendReportAnnouncesTheSendingAndItsResult() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> statuses = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.quaritor.mobicontrol.send.debug.report",
                message -> statuses.add(message.getAction()));

        assertEquals(ScriptResult.OK, scripts.execute("sendreport"));
        // the report manager's thread archives the report, fails to upload it and says so
        ServerCheckInTest.await(() -> statuses.size() >= 2);
        assertEquals(List.of(ReportStatus.REPORT_SENDING.toString(), ReportStatus.REPORT_FAILED.toString()), statuses);
    }
}
