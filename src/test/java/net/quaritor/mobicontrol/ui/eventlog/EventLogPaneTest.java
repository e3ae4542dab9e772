package net.quaritor.mobicontrol.ui.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.agent.EnrollmentManager;
import app.kickoff.EnrollmentStatus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import eventlog.EventLogger;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MainActivity;
import net.quaritor.mobicontrol.ui.MessageCenterScreenTest;
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The event log pane of the main screen: the device configuration's "Event log" item opens it; it
 * shows the agent's version and the logged events under their day, and its button sends a debug
 * report, whose outcome (here a failure: the support server does not resolve) is shown as a toast
 * and logged as an event, after which the button is enabled again. The server's logging settings can
 * hide the button.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogPaneTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theDeviceConfigurationOpensTheEventLogWhichSendsADebugReport() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(EnrollmentStatus.class).onDeviceReady();
        agent.get(EventLogger.class).logInfo("Profile Shelf applied");

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.device_configuration, 0));
        await(() -> main.findViewById(R.id.throubleshootingStatusItem) != null);
        main.findViewById(R.id.throubleshootingStatusItem).performClick();
        await(() -> main.findViewById(R.id.sendDebugReport) != null);

        assertEquals(agent.get(DeviceConfigurationModel.class).getAgentVersion(),
                ((TextView) main.findViewById(R.id.version)).getText().toString());
        RecyclerView list = main.findViewById(android.R.id.list);
        await(() -> texts(list).contains("Profile Shelf applied"));
        // the day's header row comes first, then the events, newest first
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(EventLogAdapter.TYPE_DATE, list.getAdapter().getItemViewType(0));
        assertEquals(EventLogAdapter.TYPE_EVENT, list.getAdapter().getItemViewType(1));

        View send = main.findViewById(R.id.sendDebugReport);
        send.performClick();
        assertFalse(send.isEnabled());
        String failed = main.getString(R.string.str_toastExportDebugReport_Failed);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) && send.isEnabled()
                && texts(list).contains(failed));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.str_toastExportDebugReport_Processing)));

        // the server's logging settings can hide the button
        agent.get(SettingsStorage.class).setValue(SettingsKey.forSectionAndKey("Logging", "hidesenddebugreport"),
                StorageValue.of(true));
        main.getSupportFragmentManager().popBackStackImmediate();
        await(() -> main.findViewById(R.id.throubleshootingStatusItem) != null);
        main.findViewById(R.id.throubleshootingStatusItem).performClick();
        await(() -> main.findViewById(R.id.sendDebugReport) != null);
        assertEquals(View.GONE, main.findViewById(R.id.sendDebugReport).getVisibility());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("not reached within 20 s", condition.getAsBoolean());
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        MessageCenterScreenTest.texts(view, out);
        return out;
    }
}
