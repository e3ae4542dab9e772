/*
 * Feature for the Chrome proxy payload. Applying it runs the shared browser policy applier, which
 * pulls the proxy bundle from the provider. On an agent wipe it clears the stored proxy section
 * and reapplies browser policy with this provider left out. Rollback does nothing.
 */
package chrome.proxy;

import app.browser2.BrowserPolicyApplier;
import app.feature.FeatureException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.FeatureType;

@Subscriber
public class ChromeProxyPolicy extends ReportingFeature {
	private static final Logger LOG = LoggerFactory.getLogger(ChromeProxyPolicy.class);

	private final BrowserPolicyApplier applier;
	private final ChromeProxyConfigProvider proxyConfigProvider;

	@Inject
	public ChromeProxyPolicy(FeatureReportService featureReportService,
					  BrowserPolicyApplier applier,
					  ChromeProxyConfigProvider proxyConfigProvider) {
		// The provider is given to the reporting base class and is also kept here, because wipe
		// needs it.
		super(featureReportService, proxyConfigProvider);
		this.applier = applier;
		this.proxyConfigProvider = proxyConfigProvider;
	}

	@Override
	public void apply() throws FeatureException {
		applier.apply();
	}

	@Override
	public void rollback() throws FeatureException {
	}

	@Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.agentWipe"))
	@Override
	public void wipe() throws FeatureException {

		// The section is cleared first, so any later read of the provider sees an empty section
		// and yields NO_PROXY. The reapply then runs every other bundle source except this
		// provider.
		proxyConfigProvider.clearAll();
		applier.applyExcept(proxyConfigProvider);

		LOG.debug("Set chrome proxy to DIRECT");
	}

	@Override
	protected FeatureType getPayloadType() {
		return FeatureType.CHROME_PROXY;
	}
}
