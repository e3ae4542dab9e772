package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertFalse;

import android.os.Build;

import device.sysupdate.SystemUpdatePrefs;
import eventlog.EventLogger;

import java.util.List;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An Android Enterprise device owner restarts after an OS update that the agent handed to Android: the build is
 * still the one recorded before the update, so at the next start (post_startup) SystemUpdateFailureHandler puts the
 * failure into the event log, and the recorded update is cleared, so it is told once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SystemUpdateFailureReportTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUpdateThatDidNotTakeIsReportedAtTheNextStart() throws Exception {
        agent.get(SystemUpdatePrefs.class).recordPendingUpdate("/sdcard/update.zip", Build.FINGERPRINT);

        agent.restart();

        SystemUpdatePrefs prefs = agent.get(SystemUpdatePrefs.class);
        ServerCheckInTest.await(() -> !prefs.isProcessed() && agent.get(EventLogger.class).getAll().stream()
                .filter(entry -> entry.getText().contains("/sdcard/update.zip"))
                .map(entry -> entry.getText()).toList()
                .equals(List.of("Failed to install system update from /sdcard/update.zip.")));
        assertFalse(prefs.isProcessed());
    }
}
