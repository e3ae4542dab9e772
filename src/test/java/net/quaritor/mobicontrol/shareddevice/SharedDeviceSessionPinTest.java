package net.quaritor.mobicontrol.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The shared device session PIN screen, opened as the server opens it ("apply SharedDevice pinlen
 * 4" on a fully managed device): it greets the signed-in user and asks for a PIN of that length;
 * a short PIN is refused, a full one is asked for again, a different second entry starts over, and
 * signing out closes the screen for the main screen. The server's "apply SharedDevice removePinPage"
 * closes the screen too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SharedDeviceSessionPinTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theScreenAsksForTheSessionPinTwice() {
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("SharedDevice", "UserName"), StorageValue.of("alex"));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply SharedDevice pinlen 4"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(SharedDeviceSessionPinActivity.class.getName(), started.getComponent().getClassName());
        SharedDeviceSessionPinActivity screen = Robolectric.buildActivity(SharedDeviceSessionPinActivity.class, started).setup().get();
        TextView info = screen.findViewById(R.id.pinInfoTextView);
        assertEquals("alex", ((TextView) screen.findViewById(R.id.userNameTextView)).getText().toString());
        assertEquals(screen.getString(R.string.str_create_pin_text, 4), info.getText().toString());

        press(screen, "1", "2", screen.getString(R.string.str_btn_ok));
        assertEquals(screen.getString(R.string.str_unspecified_pin_length), ShadowToast.getTextOfLatestToast());
        press(screen, "3", "5", screen.getString(R.string.str_btn_backspace), "7", "9", screen.getString(R.string.str_btn_ok));
        assertEquals(screen.getString(R.string.str_confirm_pin_text), info.getText().toString());
        press(screen, "1", "3", "7", "9", screen.getString(R.string.str_btn_ok));
        assertEquals(screen.getString(R.string.str_mismatch_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.str_create_pin_text, 4), info.getText().toString());

        screen.findViewById(R.id.cs_logout_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("apply SharedDevice pinlen 4"));
        ShadowLooper.idleMainLooper();
        do { // passes over the main screen that signing out opened
            started = shadowOf(agent.application()).getNextStartedActivity();
        } while (started != null && !SharedDeviceSessionPinActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        SharedDeviceSessionPinActivity again = Robolectric.buildActivity(SharedDeviceSessionPinActivity.class, started).setup().get();
        assertEquals(ScriptResult.OK, scripts.execute("apply SharedDevice removePinPage"));
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
    }

    /** A PIN that is neither one repeated digit nor a sequence, entered twice alike, is set and closes the screen. */
    @Test
    public void anOrdinaryPinEnteredTwiceIsSet() {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply SharedDevice pinlen 4"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(agent.application()).getNextStartedActivity();
        SharedDeviceSessionPinActivity screen = Robolectric.buildActivity(SharedDeviceSessionPinActivity.class, started).setup().get();

        press(screen, "1", "3", "7", "9", screen.getString(R.string.str_btn_ok));
        press(screen, "1", "3", "7", "9", screen.getString(R.string.str_btn_ok));
        assertNotEquals(screen.getString(R.string.str_simple_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private static void press(SharedDeviceSessionPinActivity screen, String... keys) {
        for (String key : keys) {
            find(screen.getWindow().getDecorView(), key).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static Button find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
