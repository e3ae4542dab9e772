package app.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import app.storage2.PathProvider;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.DebugActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * "Clear data" on the debug screen wipes the agent (the agentWipe message): AgentWipeHandler empties
 * the logs folder and the loggers start new files.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearAgentDataTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void clearDataEmptiesTheLogsFolder() throws Exception {
        File logs = new File(agent.get(PathProvider.class).getLogsDirectory());
        File old = new File(logs, "bugreport.log.zip");
        Files.write(old.toPath(), new byte[] {1, 2, 3});
        assertTrue(old.exists());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(agent.application(), DebugActivity.class)).setup().get();
        button(debug.findViewById(android.R.id.content), debug.getString(R.string.debug_clear_data)).performClick();
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new String[0], logs.list());
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
