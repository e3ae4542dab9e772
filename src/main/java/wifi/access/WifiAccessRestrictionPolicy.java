package wifi.access;

import app.feature.FeatureException;
import app.feature.LifecycleFeature;

import com.google.inject.Inject;

import java.util.List;

import execution.Pipeline;
import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.access.AccessRuleHandler.AccessRuleType;

/**
 * Main policy manager for blacklisting/whitelisting Wi-Fi networks.
 * Retrieves settings from the settings storage and applies them.
 *
 * The application is done via {@link AccessRuleHandler} and content is retrieved using the {@link WifiAccessRuleStorage}
 */
public class WifiAccessRestrictionPolicy extends LifecycleFeature {
    private static final String BEGIN_MESSAGE = "Begin";

    private static final Logger LOG = LoggerFactory.getLogger(WifiAccessRestrictionPolicy.class);

    private final AccessRuleHandler accessRuleHandler;
    private final WifiAccessRuleStorage accessRuleStorage;

    /**
     * @param adminContext    the platform's admin context
     * @param pipeline        the execution pipeline
     * @param accessRuleHandler WiFi SSID rule handler
     * @param accessRuleStorage Wi-Fi access rule storage
     */
    @Inject
    public WifiAccessRestrictionPolicy(
            final AdminContext adminContext,
            final Pipeline pipeline,
            final AccessRuleHandler accessRuleHandler,
            final WifiAccessRuleStorage accessRuleStorage) {
        super(adminContext, pipeline);

        this.accessRuleHandler = accessRuleHandler;
        this.accessRuleStorage = accessRuleStorage;
    }

    /**
     * Brings one rule type in line with storage. Stored entries replace whatever the device has.
     * With no stored entries the device list is cleared, and the clear call is skipped when the
     * device list is already empty.
     */
    private void applyRuleType(final AccessRuleType ruleType) throws WifiAccessRuleException {
        List<String> rules = accessRuleStorage.getRules(ruleType);
        if (rules.isEmpty()) {
            List<String> presentRules = accessRuleHandler.getRules(ruleType);
            if (!presentRules.isEmpty()) {
                accessRuleHandler.clear(ruleType);
            }
        } else {
            accessRuleHandler.apply(ruleType, rules);
        }
    }
    /**
     * Configures the Wi-Fi SSID access control policy.
     * Firstly, retrieve raw settings, parse them into a list of objects
     * and pass that to the Wifi Exclusions manager to configure the policy with them.
     *
     * @throws FeatureException if a problem occurs during the application of the feature
     */
    @Override
    protected void doApply() throws FeatureException {
        LOG.debug(BEGIN_MESSAGE);
        try {
            // If the whitelist step throws, the blacklist step is skipped for this run.
            applyRuleType(AccessRuleType.RULE_EXCEPTION); // whitelist apply
            applyRuleType(AccessRuleType.RULE_DENY); // blacklist apply
        } catch (WifiAccessRuleException exception) {
            LOG.error("Failed applying policy", exception);
            throw new FeatureException("WifiAccessRestriction", exception);
        }

        LOG.debug("- end");
    }

    /**
     * Removes the access exclusions and blacklist/whitelist from the Wi-Fi platform.
     *
     * @throws FeatureException if a problem occurs during the rollback of the feature
     */
    @Override
    protected void doRollback() throws FeatureException {
        // The blacklist is cleared first; if that throws, the whitelist is left as it is.
        try {
            accessRuleHandler.clear(AccessRuleType.RULE_DENY);
            accessRuleHandler.clear(AccessRuleType.RULE_EXCEPTION);
        } catch (WifiAccessRuleException exception) {
            throw new FeatureException("Failed to roll back policy", exception);
        }
    }

    /**
     * Implementation specific wipe behavior. Removes all access filters, blacklist and whitelist
     *
     * @throws FeatureException if an error occurs while wiping the feature
     */
    @Override
    protected void doWipe() throws FeatureException {
        LOG.debug(BEGIN_MESSAGE);
        // Device rules are removed before the stored settings. If the rollback throws, storage is
        // kept, so a later apply restores the same rules.
        doRollback();
        accessRuleStorage.clear();
        LOG.debug("- end");
    }
}
