package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.google.inject.Injector;

import app.schedule.InstallStorage;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.DateUtils2;

import java.io.File;
import java.util.function.BooleanSupplier;

import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;

/**
 * MDM logs on a Samsung device with the legacy enterprise SDK (MdmLogModule; the agent can't be
 * started as a Samsung device on Robolectric, so the registry's modules for it are built as the
 * provider builds them): "apply MdmLog" turns the vendor's file log on and schedules its copy to
 * the server's path, and "retrieve_mdm_log PATH" copies the log there at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MdmLogTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theMdmLogIsCopiedOnScheduleAndOnRequest() throws Exception {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector(true);
        ScriptService scripts = injector.getInstance(ScriptService.class);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();

        File copied = new File(dir, "copied.log");
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("MdmLog", "FileEnabled"), StorageValue.of(true));
        settings.setValue(SettingsKey.of("MdmLog", "LogPath"), StorageValue.of(copied.getPath()));
        long now = System.currentTimeMillis();
        settings.setValue(SettingsKey.of("MdmLog", "CopySchedule"), StorageValue.of(
                DateUtils2.toFileTime(now - 60_000) + "," + DateUtils2.toFileTime(now + 86_400_000L) + ",3600"));
        InstallStorage schedules = injector.getInstance(InstallStorage.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply MdmLog"));
        await(() -> schedules.exists("j0"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        await(copied::exists);

        File requested = new File(dir, "requested.log");
        assertEquals(ScriptResult.OK, scripts.execute("retrieve_mdm_log " + requested.getPath()));
        assertTrue(requested.exists());
        assertEquals(ScriptResult.FAILED, scripts.execute("retrieve_mdm_log"));

        // wiping the feature stops the copies
        assertEquals(ScriptResult.OK, scripts.execute("apply MdmLog wipe"));
        await(() -> !schedules.exists("j0"));
    }
}
