/*
 * Narrows the managed-device AFW detector to Samsung's COPE mode, gated by a preference flag.
 * Detection needs the parent's check, API 26 or newer and the flag; the detected set swaps
 * AFW_MANAGED_DEVICE for AFW_COPE_MANAGED_DEVICE whenever the flag is set, regardless of API
 * level.
 */
package app.galmerio;

import android.content.Context;
import android.os.Build;

import app.bootstrap.MetaDataReader;
import app.prefs.AfwPreferences;
import app.remotecontrol.ServerVersionStore;
import app.policy.DeviceModel2;

import java.util.Set;

public class SamsungCopeDetector extends AfwManagedDeviceDetector {
    private final AfwPreferences vendorFeatures;

    public SamsungCopeDetector(final Context context,
                               final MdmDetectorRegistry registry,
                               final ServerVersionStore serverVersionStore,
                               final MetaDataReader metaDataReader,
                               final AfwPreferences vendorFeatures) {
        super(context, registry, serverVersionStore, metaDataReader);

        this.vendorFeatures = vendorFeatures;
    }

    private boolean isCopeAfwCapable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isCopeEnabled();
    }

    private boolean isCopeEnabled() {
        return vendorFeatures.isFlagSet();
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean isRunningOnStub) {
        // Supported models come from the COPE model regardless of the flag.
        return DeviceModel2.AFW_COPE_MANAGED_DEVICE.listSupportedMdms();
    }

    @Override
    public boolean isDetected(final boolean isRunningOnStub) {
        return super.isDetected(isRunningOnStub) && isCopeAfwCapable();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean isRunningOnStub) {
        // Edits the parent's returned set in place, so that set must accept remove and add; if it
        // lacked AFW_MANAGED_DEVICE, the COPE model is still added.
        final Set<DeviceModel2> detectedMdms = super.getDetectedMdms(isRunningOnStub);
        if (isCopeEnabled()) {
            detectedMdms.remove(DeviceModel2.AFW_MANAGED_DEVICE);
            detectedMdms.add(DeviceModel2.AFW_COPE_MANAGED_DEVICE);
        }
        return detectedMdms;
    }
}
