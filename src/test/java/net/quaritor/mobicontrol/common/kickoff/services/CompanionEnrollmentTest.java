package net.quaritor.mobicontrol.common.kickoff.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import enrollment2.ViewIds;

import com.google.android.material.textfield.TextInputLayout;

import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The Companion build of the agent (the "CompanionAgent" flag in its manifest): its enrolment
 * screen (CompanionEnrollmentModule's TallaZoStarter) sends a typed enrolment address that is no
 * enrolment id to the server's web enrolment, in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionEnrollmentTest.CompanionApplication.class)
public class CompanionEnrollmentTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    public static class CompanionApplication extends EnterpriseApplication {
        @Override
        public void onCreate() {
            PackageInfo agent = Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
            if (agent.applicationInfo.metaData == null) {
                agent.applicationInfo.metaData = new Bundle();
            }
            agent.applicationInfo.metaData.putString("CompanionAgent", "1");
            super.onCreate();
        }
    }

    @Test
    public void aTypedAddressOpensTheWebEnrolment() throws Exception {
        agent.injector();
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(agent.application(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        EnrollmentActivity screen = Robolectric.buildActivity(EnrollmentActivity.class, next).setup().get();

        TextInputLayout idField = screen.findViewById(ViewIds.viewContainer);
        idField.getEditText().setText("https://mdm.example.com/enroll");
        screen.findViewById(ViewIds.viewRoot).performClick();
        // The enrolment runs on the controller's executor and the IO dispatcher before the browser opens.
        Intent browser = null;
        for (int i = 0; i < 800 && browser == null; i++) {
            ShadowLooper.idleMainLooper();
            browser = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            Thread.sleep(browser == null ? 25 : 0);
        }
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://mdm.example.com/enroll", browser.getDataString());
    }
}
