package net.quaritor.mobicontrol.enrollment.restful.ui.components.authentication.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import app.provisioning.navigation.ViewIds;
import enrollment.EnrollmentCredentials;

import net.quaritor.mobicontrol.start.AgentStart;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The restful enrolment's sign-in page in the agent's own web view, opened as the sign-in's launchers open it
 * (the page's address in AUTHENTICATION_URL): the page loads with its scripts on, a page of the sign-in's origin
 * gets the credentials the device keeps filled in (a page of another origin does not), and the page's soti: link
 * goes to the system as a VIEW intent while the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewSignInScreenTest {
    private static final String PAGE = "https://sso.example.com:8443/login?client=agent";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSignInPageGetsTheKeptCredentialsAndHandsOnItsLink() {
        EnrollmentCredentials credentials = agent.get(EnrollmentCredentials.class);
        credentials.setUsername("jane");
        credentials.setPassword("pa\"ss");

        Intent open = new Intent(agent.application(), TallaZoWebViewAuthActivity.class)
                .putExtra("AUTHENTICATION_URL", PAGE).setPackage(agent.application().getPackageName());
        assertEquals(TallaZoWebViewAuthActivity.class.getName(),
                agent.application().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        TallaZoWebViewAuthActivity screen = Robolectric.buildActivity(TallaZoWebViewAuthActivity.class, open).setup().get();
        WebView page = screen.findViewById(ViewIds.webView);
        ShadowWebView shadow = shadowOf(page);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(page, "https://sso.example.com:8443/login/form");
        String fill = shadow.getLastLoadedUrl();
        assertTrue(fill, fill.startsWith("javascript:")
                && fill.contains("getElementById('username').value = " + JSONObject.quote("jane"))
                && fill.contains(JSONObject.quote("pa\"ss")));
        client.onPageFinished(page, "https://other.example.net:8443/login/form");
        assertEquals(fill, shadow.getLastLoadedUrl());

        Uri link = Uri.parse("soti://enrollment/done?code=1");
        assertTrue(client.shouldOverrideUrlLoading(page, request(link)));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(link, next.getData());
        assertTrue(screen.isFinishing());
    }

    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
