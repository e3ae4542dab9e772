package bluetooth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Bluetooth scan started through the started program's scan starter: the devices that discovery
 * finds and the end of discovery reach the caller's listener through the scan receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceScanTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void discoveredDevicesReachTheListener() {
        Application application = agent.application();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ScanStarter starter = agent.get(ScanStarter.class);
        List<String> events = new ArrayList<>();
        DiscoveryListener listener = new DiscoveryListener() {
            @Override
            public void onDeviceDiscovered(String address) {
                events.add(address);
            }

            @Override
            public void onDiscoveryFinished() {
                events.add("finished");
            }
        };

        assertTrue(starter.startScan(listener));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("00:11:22:33:44:55", "finished"), events);
    }
}
