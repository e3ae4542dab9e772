package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import app.agent.EnrollmentManager;
import app.kickoff.EnrollmentStatus;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.script.ScriptResult;
import app.script.ScriptService;
import com.google.inject.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The debug screen: on an enrolled device in administrator mode, a long press on the agent's
 * version in the main screen's device configuration opens it; it shows the agent's package and the
 * MDM choice, and opens the settings database screen. In user mode the long press opens nothing.
 * The settings database screen edits and removes a setting; the debug screen's clear data wipes the
 * agent's data, and its uninstall gives up the device admin before it asks the system to uninstall
 * the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aLongPressOnTheVersionInAdministratorModeOpensTheDebugScreen() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(EnrollmentStatus.class).onDeviceReady();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup();
        MainActivity main = screen.get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.device_configuration, 0));
        View version = null;
        for (int i = 0; i < 100 && version == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            version = main.findViewById(R.id.agentVersionConfigItem);
        }
        assertNotNull(version);

        // user mode: nothing opens
        version.performLongClick();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(agent.application()).getNextStartedActivity());

        // administrator mode; the pane reads it again when the user comes back to the screen
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("_adminmode on"));
        screen.pause().resume();
        for (int i = 0; i < 100 && !version.isLongClickable(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        version.performLongClick();
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DebugActivity.class.getName(), started.getComponent().getClassName());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Package: " + agent.application().getPackageName(),
                ((TextView) debug.findViewById(R.id.debug_package_name)).getText().toString());
        assertTrue(((Spinner) debug.findViewById(R.id.mdm_spinner)).getCount() > 0);

        button(debug.findViewById(android.R.id.content), debug.getString(R.string.debug_settings_database)).performClick();
        Intent database = Shadows.shadowOf(debug).getNextStartedActivity();
        assertEquals(DatabaseActivity.class.getName(), database.getComponent().getClassName());
        DatabaseActivity settings = Robolectric.buildActivity(DatabaseActivity.class, database).setup().get();
        // the stored settings, one "section.key = value" line each
        ListView lines = settings.findViewById(R.id.listviewLog);
        assertTrue(lines.getAdapter().getCount() > 0);
        assertTrue(String.valueOf(lines.getAdapter().getItem(0)).contains(" = "));
    }

    @Test
    public void theSettingsDatabaseScreenEditsAndRemovesASetting() throws Exception {
        SettingsStorage storage = agent.get(SettingsStorage.class);
        SettingsKey shelf = SettingsKey.forSectionAndKey("Warehouse", "Shelf");
        storage.setValue(shelf, StorageValue.fromString("12"));
        DatabaseActivity settings = Robolectric.buildActivity(DatabaseActivity.class).setup().get();
        ListView lines = settings.findViewById(R.id.listviewLog);

        // a tap on the line opens its key and value, OK stores the edited value
        Dialog edit = editLine(lines, "Warehouse.Shelf = 12");
        assertEquals("Warehouse.Shelf", ((EditText) edit.findViewById(R.id.editText1)).getText().toString());
        ((EditText) edit.findViewById(R.id.editText2)).setText("14");
        edit.findViewById(R.id.btnContinue).performClick();
        assertEquals("14", storage.getValue(shelf).getString().orNull());

        // the other button removes the key
        edit = editLine(lines, "Warehouse.Shelf = 12");
        edit.findViewById(R.id.debug_clear_db).performClick();
        assertFalse(storage.getValue(shelf).getString().isPresent());
    }

    @Test
    public void uninstallFromTheDebugScreenGivesUpTheDeviceAdminFirst() throws Exception {
        Context app = agent.application();
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Shadows.shadowOf(dpm).setActiveAdmin(admin);
        EnrollmentManager enrollment = agent.get(EnrollmentManager.class);
        enrollment.setConfigReceived(true);

        DebugActivity.start(app);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                Shadows.shadowOf(agent.application()).getNextStartedActivity()).setup().get();
        button(debug.findViewById(android.R.id.content), debug.getString(R.string.debug_uninstall)).performClick();

        assertFalse(dpm.isAdminActive(admin));
        assertFalse(enrollment.isConfigReady());
        Intent uninstall = Shadows.shadowOf(debug).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void clearDataOnTheDebugScreenWipesTheAgentsData() throws Exception {
        EnrollmentManager enrollment = agent.get(EnrollmentManager.class);
        enrollment.setConfigReceived(true);
        List<String> postWipe = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.sotimobicontrol.POST_AGENT_WIPE",
                message -> postWipe.add(message.getDestination()));

        DebugActivity.start(agent.application());
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                Shadows.shadowOf(agent.application()).getNextStartedActivity()).setup().get();
        // the device has no SD card mounted: its row gives way to a note
        TextView note = debug.findViewById(R.id.inaccessible_sdcard_text);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(debug.getString(R.string.sdcard_not_accessible), note.getText().toString());
        assertEquals(View.GONE, debug.findViewById(R.id.linearLayoutSDCard).getVisibility());

        button(debug.findViewById(android.R.id.content), debug.getString(R.string.debug_clear_data)).performClick();
        for (int i = 0; i < 1000 && (enrollment.isConfigReady() || postWipe.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(enrollment.isConfigReady());
        assertEquals(1, postWipe.size());
    }

    private static Dialog editLine(ListView lines, String line) {
        int position = -1;
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            if (line.equals(lines.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(line, position >= 0);
        lines.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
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
