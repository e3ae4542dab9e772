package enrollment10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import enrollment.screen.ScreenManager;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.enrollment.restful.ui.TallaZoFlowActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server refuses the restful enrolment of a device that is not an Android Enterprise device
 * (NonAndroidEnterpriseDevice): the enrolment screen shows the failure with its reason, and its
 * retry button asks the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNotSupportedScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRefusedDeviceSeesWhyAndCanRetry() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = refusingServer("NonAndroidEnterpriseDevice", asked);
        try {
            agent.get(ScreenManager.class).redirectWithUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/mc/enrollments/android"));
            Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            assertNotNull(next);
            FragmentActivity screen = Robolectric.buildActivity(TallaZoFlowActivity.class, next).setup().get();
            String reason = screen.getString(R.string.enrollment_error_device_not_supported);
            Fragment shown = null;
            String text = null;
            for (int i = 0; i < 400 && !reason.equals(text); i++) {
                ShadowLooper.idleMainLooper();
                shown = screen.getSupportFragmentManager().findFragmentById(app.provisioning.navigation.ViewIds.fragmentContainerId);
                if (shown instanceof TallaZoFailedStatusFragment && shown.getView() != null) {
                    text = ((TextView) shown.getView().findViewById(R.id.enrollment_failed_reason)).getText().toString();
                }
                Thread.sleep(50);
            }
            assertNotNull("shown: " + shown, shown);
            assertEquals(TallaZoFailedStatusFragment.class, shown.getClass());
            assertEquals(reason, text);

            int before = asked.get();
            shown.getView().findViewById(R.id.enrollment_failed_retry).performClick();
            for (int i = 0; i < 400 && asked.get() <= before; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(before + 1, asked.get());
        } finally {
            server.stop(0);
        }
    }

    /** A local enrolment server that refuses every request with the error code, counting the requests. */
    public static HttpServer refusingServer(String errorCode, AtomicInteger asked) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = ("[{\"ErrorCode\":\"" + errorCode + "\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
