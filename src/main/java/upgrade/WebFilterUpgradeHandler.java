/*
 * On an agent-upgrade message from version 151599999 or earlier, re-applies the stored web filter
 * policy if it holds any URL entries. onAgentUpgraded logs the stored version on every call, then
 * checks the version first, so storage is read only for old versions. FeatureException from the
 * processor propagates to the caller.
 */
package upgrade;

import app.feature.FeatureException;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import web.filter.UrlListSnapshot;
import web.filter.UrlPolicySettings;
import web.filter.WebFilterPolicy;

@Subscriber
public final class WebFilterUpgradeHandler {

    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(WebFilterUpgradeHandler.class);
    private static final int versionThreshold = 151599999;

    private final UrlPolicySettings storage;
    private final WebFilterPolicy processor;

    @Inject
    public WebFilterUpgradeHandler(UrlPolicySettings afwChromeUrlBlacklistStorage, WebFilterPolicy afwChromeUrlBlacklistProcessor) {
        this.storage = afwChromeUrlBlacklistStorage;
        this.processor = afwChromeUrlBlacklistProcessor;
    }

    /**
     * False when no snapshot exists; otherwise true if the blocklist and allowlist together hold
     * at least one entry, e.g. 2 blocked and 0 allowed gives 2 > 0.
     */
    private boolean hasWebFilterEntries() {
        UrlListSnapshot snapshot = storage.getUrlLists();

        return snapshot != null && (snapshot.getBlocklist().size() + snapshot.getAllowlist().size()) > 0;
    }

    private void reapplyWebFilter() throws FeatureException {
        logger.debug("Reapplying web filter payload");
        processor.apply();
    }

    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED")
    )
    public void onAgentUpgraded(Message2 message) throws FeatureException {
        MessageBundle extraData = message.getExtraData();
        int storedVersion = extraData.getInt("storedVersion");
        logger.debug("Upgraded from version {}", storedVersion);

        // Example: stored version 151599999 with entries reapplies; 151600000 skips without
        // touching storage.
        if (storedVersion <= versionThreshold && hasWebFilterEntries()) {
            reapplyWebFilter();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
