// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.bluetooth;

/** Discovery, pairing, data transfer, desktop connectivity and outgoing calls start allowed. */
public class BluetoothPolicy {

    private volatile boolean discoverable = true;
    private volatile boolean limitedDiscoverable = true;
    private volatile boolean pairing = true;
    private volatile boolean dataTransfer = true;
    private volatile boolean desktopConnectivity = true;
    private volatile boolean outgoingCalls = true;

    public boolean setDiscoverableState(boolean enable) {
        discoverable = enable;
        return true;
    }

    public boolean isDiscoverableEnabled() {
        return discoverable;
    }

    public boolean setLimitedDiscoverableState(boolean enable) {
        limitedDiscoverable = enable;
        return true;
    }

    public boolean isLimitedDiscoverableEnabled() {
        return limitedDiscoverable;
    }

    public boolean setPairingState(boolean enable) {
        pairing = enable;
        return true;
    }

    public boolean isPairingEnabled() {
        return pairing;
    }

    public boolean setAllowBluetoothDataTransfer(boolean allow) {
        dataTransfer = allow;
        return true;
    }

    public boolean getAllowBluetoothDataTransfer() {
        return dataTransfer;
    }

    public boolean setDesktopConnectivityState(boolean enable) {
        desktopConnectivity = enable;
        return true;
    }

    public boolean isDesktopConnectivityEnabled() {
        return desktopConnectivity;
    }

    public boolean allowOutgoingCalls(boolean allow) {
        outgoingCalls = allow;
        return true;
    }

    public boolean isOutgoingCallsAllowed() {
        return outgoingCalls;
    }
}
