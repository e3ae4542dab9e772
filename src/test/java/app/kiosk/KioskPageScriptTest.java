package app.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A kiosk page asks the agent for values through mcscript: URLs; the kiosk web view's resource
 * interceptor runs the script in the JavaScript engine and answers the page with its result, or
 * with an error status when the script fails. Other URLs are left to the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskPageScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void mcscriptRequestsAreAnsweredByTheScriptEngine() throws IOException {
        ResourceInterceptor interceptor = agent.get(ResourceInterceptor.class);

        WebResourceResponse answer = interceptor.getResponse(Uri.parse("mcscript://String(6*7)"));
        assertEquals("42", read(answer.getData()));
        // the scheme is matched whatever its letter case
        assertEquals("42", read(interceptor.getResponse(Uri.parse("MCScript://String(6*7)")).getData()));

        WebResourceResponse failed = interceptor.getResponse(Uri.parse("mcscript://noSuchName"));
        assertEquals(500, failed.getStatusCode());
        assertEquals("Internal Server Error", failed.getReasonPhrase());

        assertNull(interceptor.getResponse(Uri.parse("https://example.com/menu.html")));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
