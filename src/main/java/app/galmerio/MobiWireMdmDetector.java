/*
 * Recognizes the MobiWire MDM by asking PackageManager how many services handle a specific
 * recovery action. The systemSigned flag is ignored. A match gives MOBIWIRE_MDM, and anything else
 * gives INCOMPATIBLE rather than NONE.
 */
package app.galmerio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import collections.CollectionUtils;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects MDM for MobiWire devices. The {@link #getDetectedMdms(boolean)} method
 * reports the MDM when exactly one service matches the action
 * {@value #recoveryServiceAction}.
 */
public final class MobiWireMdmDetector extends BaseMdmDetector {
    /**
     * The logger is named after BaseMdmDetector, not this class, so its output appears under the
     * base class name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BaseMdmDetector.class);
    public static final String recoveryServiceAction = "com.mediatek.settings.RecoveryFactoryResetService.action";

    /**
     * Companion has no members. Its private constructor makes this the only instance.
     */
    public static final Companion COMPANION = new Companion();

    public MobiWireMdmDetector(final Context context) {
        super(context, Vendor2.MOBIWIRE);
    }

    private final boolean hasSingleRecoveryService() {
        // Flags 0 request no extra metadata. Every service whose intent filter matches the action
        // is counted.
        final List<ResolveInfo> queryIntentServices = this.context.getPackageManager().queryIntentServices(
                new Intent(MobiWireMdmDetector.recoveryServiceAction), 0);

        MobiWireMdmDetector.LOG.debug("{} MobiWire matching services detected, list={}", queryIntentServices.size(), queryIntentServices);
        // Zero matches and two or more matches are both rejected.
        return queryIntentServices.size() == 1;
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        return DeviceModel2.MOBIWIRE_MDM.listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {
        if (hasSingleRecoveryService()) {
            return CollectionUtils.setOf(DeviceModel2.MOBIWIRE_MDM);
        } else {
            // Callers check for MOBIWIRE_MDM, not NONE, so this negative value is INCOMPATIBLE.
            return CollectionUtils.setOf(DeviceModel2.INCOMPATIBLE);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
