package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The admin mode password dialog under the server's admin password restriction (Auth
 * AdminPasswordRestriction, MaxAdminPasswordAttempts, AdminLockoutTime): wrong passwords below the
 * limit close the dialog and it asks again; at the limit it shows only "too many attempts" and asks for
 * no password; once the server turns the restriction off ("__setauth"), it asks again and the right
 * password enters admin mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminPasswordLockoutTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void failedPasswordsLockTheDialogUntilTheRestrictionIsLifted() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        AdminModeManager adminMode = agent.get(AdminModeManager.class);
        assertEquals(ScriptResult.OK, scripts.execute("writesecureprofstring Auth adminpassword \"s3cret pw\""));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Auth AdminPasswordRestriction 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Auth MaxAdminPasswordAttempts 2"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Auth AdminLockoutTime 30"));

        AdminModeDialogActivity screen = open(adminMode);
        enter(screen, "wrong");
        assertTrue(screen.isFinishing());

        // one failure of two: the dialog still asks for the password
        screen = open(adminMode);
        enter(screen, "also wrong");
        assertTrue(screen.isFinishing());
        assertFalse(adminMode.isAdminMode());

        // the second failure locks it: a message and OK, no password field
        screen = open(adminMode);
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(locked.isShowing());
        assertNotNull(find(locked.getWindow().getDecorView(), screen.getString(R.string.failed_password_attempts_exceeded)));
        assertNull(visiblePasswordField(locked));
        click(locked, screen.getString(R.string.messagebox_ok));
        assertTrue(screen.isFinishing());

        // the server's auth profile turns the restriction off: the lockout ends
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Auth AdminPasswordRestriction 0"));
        assertEquals(ScriptResult.OK, scripts.execute("__setauth"));
        screen = open(adminMode);
        enter(screen, "s3cret pw");
        for (int i = 0; i < 1000 && !adminMode.isAdminMode(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(adminMode.isAdminMode());
    }

    @Test
    public void aTypedPasswordIsNotPutInTheSavedState() {
        AdminModeDialogActivity screen = open(agent.get(AdminModeManager.class));
        visiblePasswordField(ShadowDialog.getLatestDialog()).setText("s3cret pw");
        Bundle saved = new Bundle();
        screen.onSaveInstanceState(saved);
        for (String key : saved.keySet()) {
            assertNotEquals(key, "s3cret pw", String.valueOf(saved.get(key)));
        }
    }

    @Test
    public void aRotatedScreenAsksForThePasswordAgainWithTheTypedText() {
        ActivityController<AdminModeDialogActivity> screen =
                Robolectric.buildActivity(AdminModeDialogActivity.class, started(agent.get(AdminModeManager.class))).setup();
        ShadowLooper.idleMainLooper();
        Dialog before = ShadowDialog.getLatestDialog();
        visiblePasswordField(before).setText("s3cret pw");
        screen.recreate();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("s3cret pw", visiblePasswordField(dialog).getText().toString());
    }

    /** Asks for admin mode as the kiosk's and the main screen's admin items do, and opens the screen it starts. */
    private AdminModeDialogActivity open(AdminModeManager adminMode) {
        AdminModeDialogActivity screen = Robolectric.buildActivity(AdminModeDialogActivity.class, started(adminMode)).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private Intent started(AdminModeManager adminMode) {
        adminMode.attemptAdminMode();
        Intent opened;
        do {
            opened = shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull("no admin password dialog", opened);
        } while (!AdminModeDialogActivity.class.getName().equals(opened.getComponent().getClassName()));
        assertEquals(1, opened.getIntExtra("dialog_type", 0));
        return opened;
    }

    private void enter(AdminModeDialogActivity screen, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = visiblePasswordField(dialog);
        assertNotNull("no password field", field);
        field.setText(password);
        click(dialog, screen.getString(R.string.messagebox_ok));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    private static EditText visiblePasswordField(Dialog dialog) {
        View field = dialog.findViewById(R.id.input);
        return field != null && field.isShown() ? (EditText) field : null;
    }

    private static void click(Dialog dialog, String label) {
        View view = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
