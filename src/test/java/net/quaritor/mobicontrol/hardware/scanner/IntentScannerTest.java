package net.quaritor.mobicontrol.hardware.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import enrollment2.ScannerController;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The enrolment screen's scanner on an Android Enterprise device owner that declares a 1D scanner
 * feature: the Android Enterprise scanner module binds the intent scanner, which finds the
 * scanner at pre-startup; starting and pausing the scan switch the scanner service on and off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IntentScannerTest.ScannerDevice.class)
public class IntentScannerTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    public static class ScannerDevice extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            shadowOf(getPackageManager()).setSystemFeature("sdgsystems.hardware.1dscanner", true);
        }
    }

    @Test
    public void scanStartsAndPausesTheScannerService() {
        ScannerController scanner = agent.get(ScannerController.class);

        assertTrue(scanner.isScanning());
        scanner.startScanner();
        scanner.pauseScanner();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().startsWith("com.sdgsystems")) {
                actions.add(intent.getAction());
            }
        }
        assertEquals(List.of("com.sdgsystems.android.sdgservice.ENABLE_BARCODE_SCANNER",
                "com.sdgsystems.android.sdgservice.DISABLE_BARCODE_SCANNER"), actions);
    }
}
