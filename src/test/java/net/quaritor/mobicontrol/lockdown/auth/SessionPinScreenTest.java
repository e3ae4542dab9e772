package net.quaritor.mobicontrol.lockdown.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.inject.Key;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.core.ui.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.views.PinEntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The kiosk session's PIN: with a session PIN as the session's unlock option, a signed-in kiosk user
 * who has none yet is asked, when the kiosk opens, to create one; it is entered twice, then stored
 * (as a hash) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionPinScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aSignedInUserCreatesTheSessionPin() throws Exception {
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        shadowOf((DevicePolicyManager) agent.get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(admin);
        new DeviceAdminAdapter().onReceive(agent.application(),
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        ShadowLooper.idleMainLooper();

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk AuthEnabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk UnlockOption 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk IsUserLoggedIn 1"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();

        Robolectric.buildActivity(KioskActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(agent.application()).getNextStartedActivity();
        while (opened != null && !LockdownDeviceSessionPinActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(agent.application()).getNextStartedActivity();
        }
        assertNotNull("no session PIN screen opened", opened);

        LockdownDeviceSessionPinActivity screen =
                Robolectric.buildActivity(LockdownDeviceSessionPinActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        TextView heading = screen.findViewById(R.id.tvEnterPinHeading);
        PinEntryView pin = screen.findViewById(R.id.pinView);
        assertEquals(screen.getString(R.string.enter_session_pin), heading.getText().toString());

        pin.setText("482915");
        ShadowLooper.idleMainLooper();
        assertTrue(screen.findViewById(R.id.btnSubmit).isEnabled());
        assertTrue(screen.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.confirm_session_pin), heading.getText().toString());
        assertEquals("", pin.getPin());

        pin.setText("482915");
        assertTrue(screen.findViewById(R.id.btnSubmit).performClick());
        ShadowLooper.idleMainLooper();
        LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
        assertTrue(store.isDeviceLockPinConfigured());
        assertTrue(screen.isFinishing());
    }
}
