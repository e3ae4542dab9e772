package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SecurityLog;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.storage2.PathProvider;
import app.util2.DateUtils2;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowEventLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device owner's security log (SecurityLogReceiver): the start turns the platform's security logging on,
 * and when the platform tells the agent's admin receiver that a batch is ready (ACTION_SECURITY_LOGS_AVAILABLE)
 * the agent appends the batch to Security.log, one line per event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = SecurityLogsAvailableTest.SecurityLogs.class)
public class SecurityLogsAvailableTest {
    private static final long TIME_NANOS = TimeUnit.MILLISECONDS.toNanos(1_700_000_000_000L);

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theStartTurnsSecurityLoggingOn() throws Exception {
        DevicePolicyManager devicePolicyManager = agent.get(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(agent.application(), DeviceAdminAdapter.class);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end && !devicePolicyManager.isSecurityLoggingEnabled(admin)) {
            Thread.sleep(20);
        }
        assertTrue("security logging on", devicePolicyManager.isSecurityLoggingEnabled(admin));
    }

    @Test
    public void theReadySecurityLogsAreAppendedToSecurityLog() throws Exception {
        File log = new File(agent.get(PathProvider.class).getLogsDirectory(), SecurityEventFormatter.SECURITY_LOG_FILE);

        Intent ready = new Intent(DeviceAdminReceiver.ACTION_SECURITY_LOGS_AVAILABLE)
                .setComponent(new ComponentName(agent.application(), DeviceAdminAdapter.class));
        new DeviceAdminAdapter().onReceive(agent.application(), ready);

        String expected = DateUtils2.formatDate(new Date(TimeUnit.NANOSECONDS.toMillis(TIME_NANOS))) + "|ADB_SHELL_CMD|ls -l |";
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end && !(log.exists() && List.of(expected).equals(Files.readAllLines(log.toPath())))) {
            Thread.sleep(20);
        }
        assertEquals(List.of(expected), Files.readAllLines(log.toPath()));
    }

    /**
     * Security.log past the server's maximum (Logging's LogMaxsize): before a batch is appended the log is kept as
     * Security.log.tmp and cut to the lines after the batch's size, so its oldest lines give way to the new batch.
     */
    @Test
    public void aSecurityLogPastItsMaximumDropsItsOldestLinesForTheNewBatch() throws Exception {
        File log = new File(agent.get(PathProvider.class).getLogsDirectory(), SecurityEventFormatter.SECURITY_LOG_FILE);
        List<String> old = List.of("old 1", "old 2", "old 3", "old 4", "old 5");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), old);
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("Logging", "LogMaxsize"), StorageValue.of("20"));

        new DeviceAdminAdapter().onReceive(agent.application(), new Intent(DeviceAdminReceiver.ACTION_SECURITY_LOGS_AVAILABLE)
                .setComponent(new ComponentName(agent.application(), DeviceAdminAdapter.class)));

        String batch = DateUtils2.formatDate(new Date(TimeUnit.NANOSECONDS.toMillis(TIME_NANOS))) + "|ADB_SHELL_CMD|ls -l |";
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end && !Files.readAllLines(log.toPath()).contains(batch)) {
            Thread.sleep(20);
        }
        assertEquals(List.of("old 3", "old 4", "old 5", batch), Files.readAllLines(log.toPath()));
        assertEquals(old, Files.readAllLines(new File(log.getPath() + ".tmp").toPath()));
    }

    /** The platform's security log: its switch, and one adb shell command. */
    @Implements(DevicePolicyManager.class)
    public static class SecurityLogs extends ShadowDevicePolicyManager {
        private volatile boolean securityLogging;

        @Implementation
        protected void setSecurityLoggingEnabled(ComponentName admin, boolean enabled) {
            securityLogging = enabled;
        }

        @Implementation
        protected boolean isSecurityLoggingEnabled(ComponentName admin) {
            return securityLogging;
        }

        @Implementation
        protected List<SecurityLog.SecurityEvent> retrieveSecurityLogs(ComponentName admin) {
            SecurityLog.SecurityEvent event = ReflectionHelpers.callConstructor(SecurityLog.SecurityEvent.class,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L),
                    ReflectionHelpers.ClassParameter.from(byte[].class, new byte[0]));
            ReflectionHelpers.setField(event, "mEvent",
                    new ShadowEventLog.EventBuilder(SecurityLog.TAG_ADB_SHELL_CMD, "ls -l").setTimeNanos(TIME_NANOS).build());
            return List.of(event);
        }
    }
}
