/*
 * Builder for RequestDeviceInfo with a single required device info value; the setter rejects null
 * and build() passes the value to a new zzbb.
 */
package com.google.android.managementapi.commands.model;

final class zzaz extends IssueCommandRequest.RequestDeviceInfo.Builder {
    private IssueCommandRequest.RequestDeviceInfo.DeviceInfo zza; // device info

    zzaz(IssueCommandRequest.RequestDeviceInfo source) {
        this.zza = source.getDeviceInfo();
    }

    zzaz() {
    }

    @Override
    public IssueCommandRequest.RequestDeviceInfo.Builder setDeviceInfo(IssueCommandRequest.RequestDeviceInfo.DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            throw new NullPointerException("Null deviceInfo");
        }
        this.zza = deviceInfo;
        return this;
    }

    @Override
    public IssueCommandRequest.RequestDeviceInfo build() {
        // A builder made with the no-argument constructor fails here until setDeviceInfo has been
        // called.
        if (this.zza != null) {
            return new zzbb(this.zza, null);
        }
        throw new IllegalStateException("Missing required properties: deviceInfo");
    }
}
