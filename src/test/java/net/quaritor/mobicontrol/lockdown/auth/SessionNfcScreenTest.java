package net.quaritor.mobicontrol.lockdown.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.TextView;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.core.ui.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The kiosk session's NFC unlock: with NFC as the session's unlock option, a signed-in kiosk user
 * who has no session tag yet is asked, when the kiosk opens, to scan the tag that will unlock the
 * session; the screen reads tags and can't be left with back. The scanned tag is kept; when the screen goes off,
 * the session locks and only that tag unlocks it; different tags up to the allowed failures lock the device for a while.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionNfcScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aSignedInUserWithoutASessionTagIsAskedToScanOne() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(agent.application())).setEnabled(true);
        agent.enableAdmin();

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk AuthEnabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk UnlockOption 2"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk IsUserLoggedIn 1"));
        // Two failed unlocks lock the device for 2 s.
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk MaxFailedAttemptAllowed 2"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk LockDeviceOnFailedAttempt 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk UnlockRetryTimeoutInMs 2000"));
        // A signed-in user carries the directory that signed them in (0: the sign-in service).
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring KioskPostAuth LoggedInUser_DirectoryType 0"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();

        Robolectric.buildActivity(KioskActivity.class).setup();
        // The kiosk reads its state on a background dispatcher before it shows the unlock option's screen.
        Intent opened = null;
        for (int i = 0; i < 400 && opened == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            opened = shadowOf(agent.application()).getNextStartedActivity();
            while (opened != null && !LockdownSessionNfcActivity.class.getName().equals(opened.getComponent().getClassName())) {
                opened = shadowOf(agent.application()).getNextStartedActivity();
            }
        }
        assertNotNull("no session NFC screen opened", opened);
        assertEquals("SESSION_SAVE", opened.getStringExtra("SessionNfcScreenType"));

        LockdownSessionNfcActivity screen = Robolectric.buildActivity(LockdownSessionNfcActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.ready_to_scan), ((TextView) screen.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals(screen.getString(R.string.nfc_associate_prompt), ((TextView) screen.findViewById(R.id.tvNfcPrompt)).getText().toString());
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(agent.application())).isInReaderMode());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());

        // The user scans a tag: the session keeps it (as its hash) and the screen closes.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(agent.application());
        shadowOf(adapter).dispatchTagDiscovered(KioskSignInTest.textTag("badge-1"));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.nfc_associated), ShadowToast.getTextOfLatestToast());
        LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
        assertFalse(store.getSessionNfcTag().isEmpty());

        // The screen goes off (the control service's receiver passes it on as this message): the session locks,
        // and only the same tag unlocks it.
        agent.get(MessageBus.class).sendMessage(Message2.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"));
        Intent unlock = null;
        for (int i = 0; i < 400 && unlock == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            for (Intent next = shadowOf(agent.application()).getNextStartedActivity(); next != null && unlock == null;
                    next = shadowOf(agent.application()).getNextStartedActivity()) {
                if (LockdownSessionNfcActivity.class.getName().equals(next.getComponent().getClassName())) {
                    unlock = next;
                }
            }
        }
        assertNotNull("no session unlock screen opened", unlock);
        assertEquals("SESSION_UNLOCK", unlock.getStringExtra("SessionNfcScreenType"));
        assertTrue(store.isDeviceScreenLocked());
        LockdownSessionNfcActivity unlockScreen = Robolectric.buildActivity(LockdownSessionNfcActivity.class, unlock).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(adapter).dispatchTagDiscovered(KioskSignInTest.textTag("badge-2"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, store.getUnlockFailedAttemptCount());
        assertEquals(unlockScreen.getString(R.string.nfc_tap_again),
                ((TextView) unlockScreen.findViewById(R.id.tvNfcPrompt)).getText().toString());
        assertFalse(unlockScreen.isFinishing());
        // A second different tag uses up the attempts: the screen shows the device locked, with its timer, and takes no tag.
        shadowOf(adapter).dispatchTagDiscovered(KioskSignInTest.textTag("badge-3"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, store.getUnlockFailedAttemptCount());
        assertEquals(View.VISIBLE, unlockScreen.findViewById(R.id.deviceLockedMain).getVisibility());
        assertEquals(View.GONE, unlockScreen.findViewById(R.id.centerContainerNfcBadgeAssociation).getVisibility());
        assertTrue(store.getLockedScreenFinishTime() > 0);
        shadowOf(adapter).dispatchTagDiscovered(KioskSignInTest.textTag("badge-1"));
        ShadowLooper.idleMainLooper();
        assertFalse(unlockScreen.isFinishing());
        assertEquals(2, store.getUnlockFailedAttemptCount());
        // Once the time is over, the attempts start again and the same tag unlocks the session.
        for (int i = 0; i < 400 && unlockScreen.findViewById(R.id.deviceLockedMain).getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(View.GONE, unlockScreen.findViewById(R.id.deviceLockedMain).getVisibility());
        assertEquals(0, store.getUnlockFailedAttemptCount());
        assertEquals(0L, (long) store.getLockedScreenFinishTime());
        shadowOf(adapter).dispatchTagDiscovered(KioskSignInTest.textTag("badge-1"));
        ShadowLooper.idleMainLooper();
        assertTrue(unlockScreen.isFinishing());
        assertEquals(0, store.getUnlockFailedAttemptCount());
        assertFalse(store.isDeviceScreenLocked());

        // Without the lock on failure, the attempts running out sign the user out and close the screen; the log-out ends
        // by telling the server (waited for, so that none of it runs on into the next test's program).
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk LockDeviceOnFailedAttempt 0"));
        agent.get(MessageBus.class).sendMessage(Message2.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"));
        LockdownSessionNfcActivity lastScreen = Robolectric.buildActivity(LockdownSessionNfcActivity.class,
                nextSessionNfcScreen()).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(adapter).dispatchTagDiscovered(KioskSignInTest.textTag("badge-2"));
        shadowOf(adapter).dispatchTagDiscovered(KioskSignInTest.textTag("badge-3"));
        for (int i = 0; i < 400 && (store.isKioskUserLoggedIn() || !lastScreen.isFinishing()
                || sent.stream().noneMatch(text -> text.startsWith("Successfully logged out"))); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(store.isKioskUserLoggedIn());
        assertTrue(lastScreen.isFinishing());
        assertTrue(sent.toString(), sent.stream().anyMatch(text -> text.startsWith("Successfully logged out")));
        assertEquals(0, store.getUnlockFailedAttemptCount());
    }

    /** The next session NFC screen the agent opens. */
    private Intent nextSessionNfcScreen() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            for (Intent next = shadowOf(agent.application()).getNextStartedActivity(); next != null;
                    next = shadowOf(agent.application()).getNextStartedActivity()) {
                if (LockdownSessionNfcActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        throw new AssertionError("no session NFC screen opened");
    }
}
