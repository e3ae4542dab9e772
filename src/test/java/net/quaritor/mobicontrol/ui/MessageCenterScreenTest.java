package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import app.agent.EnrollmentManager;
import app.kickoff.EnrollmentStatus;
import app.script.ScriptResult;
import app.script.ScriptService;
import messagecenter.MessageCenterService;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The message center: on an enrolled device the server's message boxes are filed in the main
 * screen's message center; a tap on one opens its details in place of the list, whose delete
 * button, once confirmed, deletes it and goes back to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    public static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theServersMessagesShowInTheMessageCenter() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(EnrollmentStatus.class).onDeviceReady();
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("showmessagebox \"Maintenance tonight at ten\""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.message_center, 0));

        List<String> shown = new ArrayList<>();
        RecyclerView list = null;
        for (int i = 0; i < 100 && !shown.contains("Maintenance tonight at ten"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            list = main.findViewById(android.R.id.list);
            shown.clear();
            if (list != null) {
                texts(list, shown);
            }
        }
        assertTrue(shown.toString(), shown.contains("Maintenance tonight at ten"));

        // its details
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.findViewById(android.R.id.list));
        List<String> details = new ArrayList<>();
        texts(main.findViewById(R.id.contentFragment), details);
        assertTrue(details.toString(), details.contains("Maintenance tonight at ten"));

        // the details' delete button, confirmed, deletes it and goes back to the list, now empty
        main.findViewById(R.id.title_settings_button).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttonsContainer);
        View delete = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.text);
            if (main.getString(R.string.delete).equalsIgnoreCase(label.getText().toString())) {
                delete = buttons.getChildAt(i);
            }
        }
        assertNotNull("no delete button", delete);
        delete.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(agent.get(MessageCenterService.class).getMessages().isEmpty());
        list = main.findViewById(android.R.id.list);
        assertNotNull("not back at the list", list);
        assertEquals(View.INVISIBLE, list.getVisibility());
    }
}
