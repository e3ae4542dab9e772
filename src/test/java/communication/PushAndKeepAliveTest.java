package communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.PowerManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.firebase.messaging.RemoteMessage;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.fcm.FcmInstanceIdStorage;
import net.quaritor.mobicontrol.fcm.FirebaseService;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Push wake-up and keep-alive: the server pushes a script through Firebase messaging, and its
 * wake lock commands keep the device awake for the connection and for job processing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndKeepAliveTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static PowerManager.WakeLock wakeLockOf(Object manager) {
        WakeLockControl control = ReflectionHelpers.getField(manager, "wakeLock");
        return ReflectionHelpers.getField(control, "wakeLock");
    }

    private static RemoteMessage push(String script) {
        Bundle data = new Bundle();
        data.putString("script", script);
        return new RemoteMessage(data);
    }

    @Test
    public void aPushedScriptHoldsTheWakeLocksUntilJobsEnd() {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        // Each manager holds its own partial wake lock.
        PowerManager.WakeLock jobsLock = wakeLockOf(agent.get(ProcessJobsManager.class));
        PowerManager.WakeLock permanentLock = wakeLockOf(agent.get(PermanentWakeLockManager.class));
        assertNotSame(jobsLock, permanentLock);
        FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();

        // The server's script lines come joined by '|'.
        service.onMessageReceived(push("permanent_wake_lock on|process_jobs begin"));
        // The service runs the script on the injector's thread.
        await(() -> jobsLock.isHeld());
        assertTrue(settings.getValue(SettingsKey.of("Comm", "ForcePermanentWakeLock")).asBoolean().or(false));
        assertTrue(permanentLock.isHeld());
        assertTrue(jobsLock.isHeld());
        assertEquals(ProcessJobsState.STARTED, agent.get(ProcessJobsStateStorage.class).loadState().get());

        // A push without a script runs nothing; a new push token is kept.
        service.onMessageReceived(push(null));
        service.onNewToken("token-1");
        await(() -> agent.get(FcmInstanceIdStorage.class).getInstanceId().isPresent());
        assertEquals("token-1", agent.get(FcmInstanceIdStorage.class).getInstanceId().orNull());

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("process_jobs end"));
        assertFalse(jobsLock.isHeld());
        assertTrue(permanentLock.isHeld());
        assertEquals(ProcessJobsState.FINISHED, agent.get(ProcessJobsStateStorage.class).loadState().get());

        // Only "on"/"off" and "begin"/"end" are understood.
        assertEquals(ScriptResult.FAILED, scripts.execute("permanent_wake_lock ON"));
        assertEquals(ScriptResult.FAILED, scripts.execute("process_jobs"));
        assertEquals(ScriptResult.OK, scripts.execute("permanent_wake_lock off"));
        assertFalse(permanentLock.isHeld());
        assertFalse(settings.getValue(SettingsKey.of("Comm", "ForcePermanentWakeLock")).asBoolean().or(true));
    }

    @Test
    public void aRestartTakesTheStoredWakeLocksAgain() throws InterruptedException {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("permanent_wake_lock on"));
        assertEquals(ScriptResult.OK, scripts.execute("process_jobs begin"));

        // The new process's managers restore the stored settings at post_startup.
        agent.restart();
        PowerManager.WakeLock jobsLock = wakeLockOf(agent.get(ProcessJobsManager.class));
        PowerManager.WakeLock permanentLock = wakeLockOf(agent.get(PermanentWakeLockManager.class));
        ServerCheckInTest.await(() -> jobsLock.isHeld() && permanentLock.isHeld());
        assertTrue(jobsLock.isHeld());
        assertTrue(permanentLock.isHeld());
    }
}
