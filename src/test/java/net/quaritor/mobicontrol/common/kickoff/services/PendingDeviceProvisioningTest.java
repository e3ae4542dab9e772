package net.quaritor.mobicontrol.common.kickoff.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.google.android.material.textfield.TextInputLayout;

import enrollment2.StringIds;
import enrollment2.ViewIds;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * An Android Enterprise device whose provisioning is pending (the Android Enterprise build of the
 * agent, not yet device owner): setup opens the provisioning screen with an enrolment id in the
 * admin extras. The pending device's enrolment module gives the screen the RESTful provisioning
 * controller, which takes the id from the admin extras; the user taps Enroll and the server it
 * names is checked. This server drops every connection: the screen reports the failure and stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PendingDeviceProvisioningTest.PendingDeviceApplication.class)
public class PendingDeviceProvisioningTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The Android Enterprise build of the agent on a device that is not provisioned yet. */
    public static class PendingDeviceApplication extends EnterpriseApplication {
        @Override
        public void onCreate() {
            PackageInfo agent = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
            if (agent.applicationInfo.metaData == null) {
                agent.applicationInfo.metaData = new Bundle();
            }
            agent.applicationInfo.metaData.putString("AfwAgent", "1");
            super.onCreate();
        }
    }

    @Test
    public void theAdminExtrasEnrolmentIdIsCheckedOnEnroll() throws Exception {
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        assertTrue(agent.get(EnrollmentDialogPresenter.class) instanceof RestfulProvisioningController);

        AtomicInteger connections = new AtomicInteger();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try {
                    while (true) {
                        server.accept().close();
                        connections.incrementAndGet();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            peer.start();

            PersistableBundle adminExtras = new PersistableBundle();
            adminExtras.putString("enrollmentId", "https://127.0.0.1:" + server.getLocalPort());
            Intent intent = new Intent(agent.application(), ProvisioningActivity.class)
                    .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
            ProvisioningActivity screen = Robolectric.buildActivity(ProvisioningActivity.class, intent).setup().get();
            TextInputLayout idField = screen.findViewById(ViewIds.viewContainer);
            assertEquals("https://127.0.0.1:" + server.getLocalPort(), idField.getEditText().getText().toString());

            screen.findViewById(ViewIds.viewRoot).performClick();
            for (int i = 0; i < 400 && (idField.getError() == null || connections.get() < 2); i++) { // the peer counts after the close
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // The restful provisioning check and the enrolment URL check went to the named server.
            assertTrue("connections: " + connections.get(), connections.get() >= 2);
            assertEquals(screen.getString(StringIds.stringPrivacy), String.valueOf(idField.getError()));
            assertFalse(screen.isFinishing());
        }
    }
}
