package net.quaritor.mobicontrol.lockdown.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.AdminDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The kiosk menu's "admin-dialog://" item opens the kiosk admin dialog; its admin row asks for the
 * admin mode password (the admin mode dialog) and closes the dialog's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskAdminDialogTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAdminRowAsksForTheAdminPassword() throws Exception {
        agent.injector(); // the program is started (the kiosk opens on a started agent)
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView page = find(kiosk.getWindow().getDecorView(), WebView.class, null);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "admin-dialog://"));

        Intent opened = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(AdminDialogActivity.class.getName(), opened.getComponent().getClassName());
        AdminDialogActivity screen = Robolectric.buildActivity(AdminDialogActivity.class, opened).setup().get();
        // The dialog is built on the main dispatcher after a storage read on a background one.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no admin dialog", dialog);
        assertTrue(dialog.isShowing());

        String admin = screen.getString(net.quaritor.mobicontrol.core.R.string.kiosk_menu_admin);
        TextView row = find(dialog.getWindow().getDecorView(), TextView.class, admin);
        assertNotNull(row);
        ((View) row.getParent()).performClick();
        ShadowLooper.idleMainLooper();

        Intent password = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull("no admin password dialog", password);
        assertEquals("net.quaritor.mobicontrol.ui.AdminModeDialogActivity", password.getComponent().getClassName());
        assertEquals(1, password.getIntExtra("dialog_type", 0));
        assertTrue(screen.isFinishing());
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
