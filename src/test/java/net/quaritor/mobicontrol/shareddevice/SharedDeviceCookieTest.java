package net.quaritor.mobicontrol.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Map;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.shareddevice.SharedDeviceNavigator;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cookies of the shared device's web sign-in (SharedDeviceRedirectTracker): when the login page
 * sends the user on to the single sign-on page, the web view keeps only the login page's cookies;
 * when the server signs a web user out, the next user starts without any.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceCookieTest {
    private static final String LOGIN_SERVER = "https://dse.example.com";
    private static final String SSO_SERVER = "https://idp.example.com";

    @Rule
    public final AgentStart agent = new AgentStart();

    /** The shared device's web sign-in as the server configured it; the program started with it. */
    private void configure() {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("SharedDevice", "Url"), StorageValue.of(LOGIN_SERVER + "/login"));
        settings.setValue(SettingsKey.of("SharedDevice", "SecurityToken"), StorageValue.of("token"));
        settings.setValue(SettingsKey.of("SharedDevice", "SingleSignOnUrl"), StorageValue.of(SSO_SERVER + "/adfs/ls"));
        agent.restart();
    }

    private static void setCookies() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(LOGIN_SERVER, "dse=1");
        cookies.setCookie(SSO_SERVER, "idp=1");
        cookies.setCookie("https://mail.example.com", "mail=1");
    }

    /** A page that the web view loads in its main frame, as WebView hands it to its client. */
    private static WebResourceRequest page(String url, String referer) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() {
                return referer == null ? Collections.emptyMap() : Collections.singletonMap("Referer", referer);
            }
        };
    }

    @Test
    public void theSingleSignOnPageReachedFromTheLoginPageKeepsOnlyTheLoginPagesCookies() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            configure();
            ServerCheckInTest.connect(agent, server);
            setCookies();

            agent.get(SharedDeviceNavigator.class).showSharedDevice(agent.application());
            Intent started = shadowOf(agent.application()).getNextStartedActivity();
            SharedDeviceActivity screen = Robolectric.buildActivity(SharedDeviceActivity.class, started)
                    .create().start().resume().visible().get();
            ShadowLooper.idleMainLooper();
            WebView webView = screen.findViewById(net.quaritor.mobicontrol.core.R.id.webview);
            String loginPage = shadowOf(webView).getLastLoadedUrl();
            assertTrue(loginPage, loginPage.startsWith(LOGIN_SERVER + "/login/"));
            WebViewClient client = shadowOf(webView).getWebViewClient();

            CookieManager cookies = CookieManager.getInstance();
            client.shouldInterceptRequest(webView, page(loginPage, null));
            // a page of the single sign-on server that the user did not come to from the login page
            client.shouldInterceptRequest(webView, page(SSO_SERVER + "/adfs/ls?wa=wsignin1.0", "https://mail.example.com/"));
            assertEquals("idp=1", cookies.getCookie(SSO_SERVER));
            assertEquals("mail=1", cookies.getCookie("https://mail.example.com"));

            // the login page sends the user on to the single sign-on page
            client.shouldInterceptRequest(webView, page(loginPage, null));
            client.shouldInterceptRequest(webView, page(SSO_SERVER + "/adfs/ls?wa=wsignin1.0", loginPage));
            assertEquals("dse=1", cookies.getCookie(LOGIN_SERVER));
            assertNull(cookies.getCookie(SSO_SERVER));
            assertNull(cookies.getCookie("https://mail.example.com"));
        }
    }

    @Test
    public void theServersSignOutOfAWebUserClearsTheCookies() throws Exception {
        SharedDeviceManager manager = agent.get(SharedDeviceManager.class);
        ScriptService scripts = agent.get(ScriptService.class);
        setCookies();

        // the server signs the user in and out again (the state comes in the configuration it writes)
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SharedDevice UserLoggedIn 1"));
        ServerCheckInTest.await(manager::isLoggedInAsSharedUser);
        assertEquals("dse=1", CookieManager.getInstance().getCookie(LOGIN_SERVER));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SharedDevice UserLoggedIn 0"));
        ServerCheckInTest.await(() -> cleared(LOGIN_SERVER) && cleared(SSO_SERVER));
    }

    private static boolean cleared(String url) {
        try {
            return CookieManager.getInstance().getCookie(url) == null;
        } catch (ConcurrentModificationException e) {
            // Robolectric's cookie store is a plain list: a read while the agent clears it on its thread is tried again
            return false;
        }
    }
}
