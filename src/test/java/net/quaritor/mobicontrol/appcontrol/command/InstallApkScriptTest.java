package net.quaritor.mobicontrol.appcontrol.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.appcontrol.GenericAppInstallationActivityProxy;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "install APK" of an app's APK (not the agent's) on the plain device: the agent's invisible
 * installation screen opens, hands the file to the system installer, and once the installer closes
 * it finishes and tells the bus that the installation screen closed.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallApkScriptTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAppApkGoesToTheSystemInstaller() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        File apk = new File(agent.application().getFilesDir(), "example-app.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {1, 2, 3});
        }

        assertEquals(ScriptResult.OK, scripts.execute("install " + apk.getAbsolutePath()));

        Intent opens = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(GenericAppInstallationActivityProxy.class.getName(), opens.getComponent().getClassName());
        assertEquals(Uri.fromFile(apk), opens.getData());

        GenericAppInstallationActivityProxy screen =
                Robolectric.buildActivity(GenericAppInstallationActivityProxy.class, opens).setup().get();
        Intent installer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals(APK_TYPE, installer.getType());

        List<Message2> closed = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED", closed::add);
        shadowOf(screen).receiveResult(installer, Activity.RESULT_OK, null);

        long deadline = System.currentTimeMillis() + 20_000;
        while (closed.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, closed.size());
        assertTrue(screen.isFinishing());
    }
}
