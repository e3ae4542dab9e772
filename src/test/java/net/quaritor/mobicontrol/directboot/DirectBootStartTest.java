package net.quaritor.mobicontrol.directboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserManager;

import app.agent.EnrollmentManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;

import com.google.firebase.messaging.RemoteMessage;
import com.google.inject.Injector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.AgentInjectorProvider2;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.fcm.FirebaseService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A device with per-user encryption that has not been unlocked since it booted: the agent starts in
 * direct boot mode (the direct boot injector, {@link AgentInjectorProvider2}), and a script that the
 * server pushes through Firebase messaging runs the direct boot commands: "reset /w" schedules the
 * wipe and posts the wipe notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DirectBootStartTest.LockedDeviceApplication.class)
public class DirectBootStartTest {
    /** The agent on an encrypted device with its admin active, before the user's first unlock. */
    public static class LockedDeviceApplication extends EnterpriseApplication {
        @Override
        public void onCreate() {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);
            shadowOf(dpm).setActiveAdmin(new ComponentName(this, DeviceAdminAdapter.class));
            shadowOf((UserManager) getSystemService(Context.USER_SERVICE)).setUserUnlocked(false);
            super.onCreate();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void pushedResetRunsOnTheLockedDevice() throws Exception {
        List<Message2> notices = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> { // keep the wipe's entries (the start posts its own too)
            if (String.valueOf(m.getExtras().<ds.message.EventLogMessage>getObject("message").getText()).startsWith("Wipe")) notices.add(m);
        });
        assertFalse(((EnterpriseApplication) agent.application()).isFullyInitialized());

        Bundle data = new Bundle();
        data.putString("script", "reset /w -delay 0");
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(data));
        long end = System.currentTimeMillis() + 20_000;
        while (notices.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        DsMessage notice = notices.get(0).getExtras().getObject("message");
        assertEquals("Wipe command received", notice.getText());
    }

    @Test
    public void userUnlockStartsTheFullAgent() throws Exception {
        Injector directBoot = agent.injector();
        EnterpriseApplication application = (EnterpriseApplication) agent.application();

        shadowOf((UserManager) application.getSystemService(Context.USER_SERVICE)).setUserUnlocked(true);
        application.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        for (int i = 0; i < 6000 && !(InjectorAccess.hasInjector() && InjectorAccess.getInjector() != directBoot); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(application.isFullyInitialized());
        Injector full = InjectorAccess.getInjector();
        assertNotNull(full.getInstance(EnrollmentManager.class));
    }
}
