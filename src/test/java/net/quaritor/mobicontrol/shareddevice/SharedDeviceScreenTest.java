package net.quaritor.mobicontrol.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.shareddevice.SharedDeviceNavigator;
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
 * The shared device screen, opened as the kiosk opens it (SharedDeviceNavigator): with a shared
 * device server configured (URL and security token) and no connection to the management server,
 * the page is blanked and the user is told the login server is unreachable; without a shared
 * device configuration the screen closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ActivityController<SharedDeviceActivity> open() {
        agent.get(SharedDeviceNavigator.class).showSharedDevice(agent.application());
        Intent started = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(SharedDeviceActivity.class.getName(), started.getComponent().getClassName());
        // Android skips the start of a screen that finishes while it is created.
        return Robolectric.buildActivity(SharedDeviceActivity.class, started).create();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theScreenShowsTheLoginPageOrCloses() {
        agent.injector();
        ActivityController<SharedDeviceActivity> unconfigured = open();
        assertTrue(unconfigured.get().isFinishing());

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("SharedDevice", "Url"), StorageValue.of("https://dse.example.com/login"));
        settings.setValue(SettingsKey.of("SharedDevice", "SecurityToken"), StorageValue.of("token"));
        SharedDeviceActivity screen = open().start().resume().visible().get();
        ShadowLooper.idleMainLooper();
        WebView webView = screen.findViewById(net.quaritor.mobicontrol.core.R.id.webview);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // the login page's scripts run and keep their storage
        assertTrue(webView instanceof SharedDeviceWebView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(),
                screen.getString(net.quaritor.mobicontrol.core.R.string.shared_device_error_dialog_message_body)));
    }
}
