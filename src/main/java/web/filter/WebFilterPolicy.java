/*
 * Reporting feature for the web filter payload. apply hands the work to BrowserPolicyApplier, and
 * rollback does nothing. On the agent wipe message, the stored URL lists are cleared and then
 * applyExcept is called with the settings source. The same settings object is also handed to the
 * reporting base class.
 */
package web.filter;

import app.browser2.BrowserPolicyApplier;
import app.feature.FeatureException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.inject.Inject;

import policy.feature.FeatureType;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

@Subscriber
public class WebFilterPolicy extends ReportingFeature {
    private final BrowserPolicyApplier webFilterManager;
    private final UrlPolicySettings urlListProvider;

    @Inject
    public WebFilterPolicy(
            final FeatureReportService featureReportService,
            final BrowserPolicyApplier webFilterManager,
            final UrlPolicySettings urlListProvider) {
        super(featureReportService, urlListProvider);
        this.webFilterManager = webFilterManager;
        this.urlListProvider = urlListProvider;
    }

    @Override
    public void apply() throws FeatureException {
        webFilterManager.apply();
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.WEB_FILTER;
    }

    @Override
    public void rollback() throws FeatureException {
        // not supported
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureException {
        // Clearing runs before applyExcept, so the applier is called only after the stored lists
        // are gone.
        urlListProvider.clearAll();
        webFilterManager.applyExcept(urlListProvider);
    }
}
