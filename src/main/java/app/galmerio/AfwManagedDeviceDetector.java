/*
 * Detects the AFW managed-device state and builds the set of device models reported for it.
 * Detection has two parts: the check inherited from GoogleAfwDetector must pass, and the app must
 * run as the system user with either reflection allowed or no managed profile. The detected set
 * always contains AFW_MANAGED_DEVICE. The shared MdmDetectorRegistry then adds to that same set
 * any vendor-specific models its own detectors confirm.
 */
package app.galmerio;

import android.content.Context;

import app.remotecontrol.ServerVersionStore;
import app.bootstrap.MetaDataReader;
import app.policy.DeviceModel2;

import java.util.EnumSet;
import java.util.Set;

public class AfwManagedDeviceDetector extends GoogleAfwDetector {

    private final MdmDetectorRegistry policyRegistry;

    public AfwManagedDeviceDetector(final Context context,
                                    final MdmDetectorRegistry policyRegistry,
                                    final ServerVersionStore serverVersionStore,
                                    final MetaDataReader metaDataReader) {

        super(context, serverVersionStore, metaDataReader);
        this.policyRegistry = policyRegistry;
    }

    private boolean isManagedDeviceEligible() {
        return isRunningAsSystemUser() && (isReflectionAllowed() || isNotManagedProfile());
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        return DeviceModel2.AFW_MANAGED_DEVICE.listSupportedMdms();
    }

    @Override
    public boolean isDetected(boolean systemSigned) {

        // The && short-circuits, so the eligibility checks run only when the inherited detection
        // has already passed.
        return super.isDetected(systemSigned) && isManagedDeviceEligible();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {

        // Each call builds a new set and hands it to every registry method in turn, and each
        // method adds to it in place. Each registry method constructs and runs its own vendor
        // detector, so every call repeats all vendor probes. The Samsung step can also trigger the
        // registry's capability checker.
        final EnumSet<DeviceModel2> supportedMdms = EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE);
        policyRegistry.addSamsungMdms(supportedMdms);
        policyRegistry.addZebraMdm(supportedMdms);
        policyRegistry.addLgPluginMdms(supportedMdms);
        policyRegistry.addCasioMdms(supportedMdms);
        policyRegistry.addDetectedMdms(supportedMdms);
        policyRegistry.addHoneywellMdm(supportedMdms);
        policyRegistry.addPanasonicMdm(supportedMdms);

        // These later additions follow the same pattern: each adds a model only if its vendor
        // detector reports it.
        policyRegistry.addChainwayMdm(supportedMdms);
        policyRegistry.addLenovoCsdkMdm(supportedMdms);
        policyRegistry.addLenovoMotoThinkShieldMdm(supportedMdms);
        policyRegistry.addMobiWireMdm(supportedMdms);
        policyRegistry.addPanasonicMdm1(supportedMdms);
        policyRegistry.addPicoMdm(supportedMdms);
        policyRegistry.addAllSeeMdms(supportedMdms);
        return supportedMdms;
    }
}
