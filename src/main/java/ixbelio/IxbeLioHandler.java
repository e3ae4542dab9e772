/*
 * Applies the stored personal Play policy. It reads the mode and package list from IxbeLioStorage,
 * expands package macros, and calls the matching PersonalPlayRestrictor method. A restrictor
 * failure becomes a FeatureException for the reporting base class. An agent wipe message clears
 * the restrictions, and rollback does nothing.
 */
package ixbelio;

import app.feature.FeatureException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import policy.feature.FeatureType;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

/**
 *  Applies the personal Play policy.
 *  Retrieves policy settings from storage, then calls the suitable restriction logic.
 */
@Subscriber
public class IxbeLioHandler extends ReportingFeature {

    private final IxbeLioStorage storage;
    private final PersonalPlayRestrictor restrictor;

    /**
     * @param reportService service used for reporting
     * @param storage provides set of policy settings
     * @param restrictor restriction logic to construct actual allow/block lists
     */
    @Inject
    public IxbeLioHandler(FeatureReportService reportService, IxbeLioStorage storage, final PersonalPlayRestrictor restrictor) {
        super(reportService, storage);
        this.storage = storage;
        this.restrictor = restrictor;
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.COPE_PERSONAL_PLAY_POLICY;
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        restrictor.clearRestrictions();
    }

    @Override
    public void apply() throws FeatureException {
        boolean result;
        final int mode = this.storage.getMode();
        // Macros are resolved on every apply, not when settings are stored, so stored names stay
        // as the command sent them.
        final List<String> packages =
                PlayPolicyTokenCodec.resolvePackageNames(storage.getPackages());
        // Mode 2 selects an allow list and 3 a block list. Any other value, including MODE_NONE
        // when no mode is stored, clears the restrictions and ignores the package list.
        if (IxbeLioStorage.MODE_ALLOW == mode) {
            result = this.restrictor.setAllowList(packages);
        } else if (IxbeLioStorage.MODE_BLOCK == mode) {
            result = this.restrictor.setBlockList(packages);
        } else {
            result = this.restrictor.clearRestrictions();
        }
        // Every branch reports failure by returning false, so this is the single failure path to
        // the caller.
        if (!result) {
            throw new FeatureException("IxbeLio", "DFC failed");
        }
    }

    @Override
    public void rollback()  {
    }
}
