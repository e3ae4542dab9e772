package net.quaritor.mobicontrol.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.shareddevice.SharedDeviceNavigator;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hosts that the shared device's sign-in page may open (shared_device_url, LockdownWhitelist):
 * outside the kiosk it opens any; in the kiosk only the listed ones.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceKioskHostsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** A link that the user follows on the page, as WebView asks its client about it. */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void inTheKioskTheSignInPageOpensOnlyTheListedHosts() throws Exception {
        agent.enableAdmin();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("SharedDevice", "Url"), StorageValue.of("https://dse.example.com/login"));
        settings.setValue(SettingsKey.of("SharedDevice", "SecurityToken"), StorageValue.of("token"));
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("shared_device_url add https://dse.example.com"));

        agent.get(SharedDeviceNavigator.class).showSharedDevice(agent.application());
        Intent started = shadowOf(agent.application()).getNextStartedActivity();
        SharedDeviceActivity screen = Robolectric.buildActivity(SharedDeviceActivity.class, started).create().get();
        WebView webView = screen.findViewById(net.quaritor.mobicontrol.core.R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, link("https://mail.example.com/inbox")));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        ServerCheckInTest.await(() -> client.shouldOverrideUrlLoading(webView, link("https://mail.example.com/inbox")));
        assertFalse(client.shouldOverrideUrlLoading(webView, link("https://DSE.example.com/login/next")));
    }
}
