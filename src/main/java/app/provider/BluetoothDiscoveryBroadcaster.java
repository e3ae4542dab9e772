/*
 * Relays discovery callbacks as broadcasts that only the target package receives. Each discovered
 * address becomes a device-found intent carrying a BluetoothDevice. The end of discovery becomes a
 * separate finished intent. Both callbacks share the context and package fixed at construction.
 */
package app.provider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import bluetooth2.DiscoveryListener;

public class BluetoothDiscoveryBroadcaster implements DiscoveryListener
{
    private static final String deviceFoundAction = "net.quaritor.securecontentlibrary.bluetooth.device.action.FOUND";
    private static final String discoveryFinishedAction = "net.quaritor.securecontentlibrary.bluetooth.adapter.action.DISCOVERY_FINISHED";

    private final Context context;
    private final String targetPackage;

    public BluetoothDiscoveryBroadcaster(Context context, String targetPackage)
    {
        this.context = context;
        this.targetPackage = targetPackage;
    }

    @Override
    public void onDeviceDiscovered(String address)
    {
        // getRemoteDevice turns the address string into a BluetoothDevice, so receivers get the
        // standard EXTRA_DEVICE parcelable; it throws IllegalArgumentException for a malformed
        // address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Intent intent = new Intent(deviceFoundAction);
        // setPackage restricts delivery to receivers inside targetPackage.
        intent.setPackage(targetPackage);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDiscoveryFinished()
    {
        Intent intent = new Intent(discoveryFinishedAction);
        intent.setPackage(targetPackage);
        context.sendBroadcast(intent);
    }
}
