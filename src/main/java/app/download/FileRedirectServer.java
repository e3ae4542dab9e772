/*
 * Immutable value pairing a server host with a device label, one entry of a server group.
 * Equality, hash code and copies depend on both fields; getHost and getHostLabel return the same
 * host, as getDevice and getDeviceLabel return the same device.
 */
package app.download;

import kotlin.jvm.internal.Intrinsics;

public final class FileRedirectServer {
    private final String device;
    private final String host;

    /**
     * Mask bit 1 keeps the current host and bit 2 keeps the current device. Example: mask = 3 returns
     * an equal copy.
     */
    public static FileRedirectServer copyWithDefaults(FileRedirectServer fileRedirectServer, String host, String device, int mask, Object obj) {
        if ((mask & 1) != 0) {
            host = fileRedirectServer.host;
        }
        if ((mask & 2) != 0) {
            device = fileRedirectServer.device;
        }
        return fileRedirectServer.copy(host, device);
    }

    /**
     * Both values must be non-null; the download code treats an empty host as unusable and lets an
     * empty device fall back to the host.
     */
    public FileRedirectServer(String host, String device) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(device, "device");
        this.host = host;
        this.device = device;
    }

    public final FileRedirectServer copy(String host, String device) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(device, "device");
        return new FileRedirectServer(host, device);
    }

    public final String getDeviceLabel() {
        return this.device;
    }

    public final String getHostLabel() {
        return this.host;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof FileRedirectServer)) {
            return false;
        } else {
            FileRedirectServer vh = (FileRedirectServer) other;
            if (!Intrinsics.areEqual(this.host, vh.host)) {
                return false;
            } else if (!Intrinsics.areEqual(this.device, vh.device)) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        // Example: host "a" and device "b" hash to 97 * 31 + 98 = 3105.
        return (this.host.hashCode() * 31) + this.device.hashCode();
    }

    public String toString() {
        return "FileRedirectServer(host=" + this.host + ", device=" + this.device + ")";
    }

    public final String getHost() {
        return this.host;
    }

    public final String getDevice() {
        return this.device;
    }
}
