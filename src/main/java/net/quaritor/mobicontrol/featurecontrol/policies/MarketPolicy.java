package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.util2.Preconditions2;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy3.PolicyParam;
import policy3.PolicySetting;

/**
 * The {@code MarketPolicy} class encapsulates the state and logic associated with Google application market access policy.
 */
public class MarketPolicy implements PolicySetting {

    private static final Logger LOG = LoggerFactory.getLogger(MarketPolicy.class);

    private final PackageManager packageManager;

    /**
     * Holds the flags that reset and setEnabled keep in step with the physical state, and the lock
     * setEnabled serializes on.
     */
    private final PolicyParamInfo policyParamInfo = new PolicyParamInfo(PolicyParam.POLICY_PARAM_ANDROID_MARKET);

    // Result of package query which yields the market applications list
    private List<ResolveInfo> marketResolveInfos;

    @Inject
    public MarketPolicy(final Context context) {
        Preconditions2.checkNotNullWithMessage(context, "context parameter can't be null.");
        this.packageManager = context.getPackageManager();
    }

    /**
     * The query runs fresh on every call, so it reflects packages just enabled or disabled.
     */
    private boolean hasMarketResolveInfos() {
        final List<ResolveInfo> resolveInfoList = queryMarketResolveInfos();
        return resolveInfoList != null && !resolveInfoList.isEmpty();
    }

    private List<ResolveInfo> queryMarketResolveInfos() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo"));
        // With flags 0 the query omits disabled components, which is why disabling every handler
        // makes the market read as inaccessible.
        return packageManager.queryIntentActivities(intent, 0);
    }

    private void setPackageEnabledState(final int applicationState, final String pkg) {
        // Null or empty package names are skipped.
        if (pkg != null && pkg.length() > 0) {
            LOG.info("Updating application pkg={}", pkg);
            try {
                // Exceptions are caught per package, so one failure does not stop the remaining
                // packages from being processed.
                packageManager.setApplicationEnabledSetting(pkg, applicationState, 0);
            } catch (Exception ex) {
                LOG.error("Exception", ex);
            }
        }
    }

    private boolean applyFallbackState(final int applicationState) {
        // Apply the state to the known market package names directly
        setPackageEnabledState(applicationState, "com.android.vending");
        setPackageEnabledState(applicationState, "google.android.finsky");
        // Success rule: enabling succeeds if a handler resolves afterwards, and disabling succeeds
        // if none does. For example, disabling both names while a third handler still resolves
        // returns false.
        return (applicationState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED && hasMarketResolveInfos())
                || (applicationState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && !hasMarketResolveInfos());
    }

    /**
     * Success is judged by querying again, because setPackageEnabledState() only logs
     * failures for individual packages.
     */
    private boolean applyStateToMarketPackages(final int applicationState) {
        Preconditions2.checkNotNullWithMessage(marketResolveInfos, "Resolve info list cannot be null!");
        // An empty list returns false, so the caller reports failure instead of succeeding without
        // acting.
        if (marketResolveInfos == null || marketResolveInfos.isEmpty()) {
            LOG.warn("- failed, invalid market resolve list");
            return false;
        }
        
        // Iterate all the packages that handle the "market://" scheme
        for (final ResolveInfo resolveInfo : marketResolveInfos) {
            // The cached list is used because disabled handlers vanish from fresh queries. Keeping
            // the old entries lets a later enable find the same packages.
            setPackageEnabledState(applicationState, resolveInfo.activityInfo.packageName);
        }
        
        return (applicationState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED && hasMarketResolveInfos())
                || (applicationState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && !hasMarketResolveInfos());
    }

    @Override
    public PolicyParam getParam() {
        return policyParamInfo.getParamType();
    }

    @Override
    public void reset() {
        // Caching here lets a disable-then-enable cycle target the original packages.
        marketResolveInfos = queryMarketResolveInfos();
        if (marketResolveInfos != null && !marketResolveInfos.isEmpty()) {
            LOG.info(" - resolveMarketInfoList={}", marketResolveInfos);
        }
        // Marks the policy as configured, and sets the enabled flag to the live physical state.
        policyParamInfo.setSettingsEnabledFlag(true);
        policyParamInfo.setEnabledFlag(isEnabled());
    }

    @Override
    public boolean isEnabled() {
        // Reads physical state only. The flags are not consulted.
        return hasMarketResolveInfos();
    }

    @Override
    public void setEnabled(final boolean enabled) throws FeatureControlException {
        final boolean isMarketEnabledPhysical = isEnabled();
        LOG.debug("- enabled={}, enabledPhysical={} {}", enabled, isMarketEnabledPhysical, policyParamInfo);
        LOG.debug("- isMarketEnabled={} (current flag)", isEnabled());
        // Economy - nop operation if already in desired configured state
        synchronized (policyParamInfo.getSyncLock()) {
            // Even the no-op path syncs both flags to the requested value.
            if (enabled == isMarketEnabledPhysical) {
                policyParamInfo.setSettingsEnabledFlag(enabled); // sync flags
                policyParamInfo.setEnabledFlag(enabled); // sync flags
                LOG.debug("- NOP!");
            } else {
                // Apply state to applications and enforce
                if (!applyDesiredState(enabled)) {
                    // On failure both flags keep their previous values.
                    throw new FeatureControlException("Unable to change market application state");
                }
                policyParamInfo.setEnabledFlag(enabled);
                policyParamInfo.setSettingsEnabledFlag(enabled);
            }
        }
    }

    /**
     * Method to apply the desired state.
     * 
     * @param enabled
     *            The desired state.
     * @return success or failure outcome of the operation.
     */
    protected boolean applyDesiredState(final boolean enabled) {
        final int applicationState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        LOG.info("- desiredState={}", enabled ? "enabled" : "disabled");
        final List<ResolveInfo> resolveInfos = queryMarketResolveInfos();
        // The cache is refreshed only by a non-empty result. An empty query, as after disabling,
        // keeps the old list for re-enabling.
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            marketResolveInfos = resolveInfos;
        }
        LOG.debug("- resolveMarketInfoList={}", marketResolveInfos);
        // Try the conventional way first i.e. market package already exists.
        if (marketResolveInfos != null) {
            if (!marketResolveInfos.isEmpty()) {
                return applyStateToMarketPackages(applicationState);
            }
        } else {
            if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == applicationState) {
                LOG.warn("Market already in-accessible");
                return true;
            }
        }
        // otherwise attempt to by-pass through known market application ids
        LOG.warn("Attempting fall-back method ..");
        return applyFallbackState(applicationState);
    }

    @Override
    public boolean isConfigured() {
        // reset sets this flag true, but setEnabled(false) sets it false, so a disabled market
        // reads as not configured.
        return policyParamInfo.isSettingsEnabledFlag();
    }

    /**
     * Package-private access to the shared flags and lock.
     */
    PolicyParamInfo getParamInfo() {
        return policyParamInfo;
    }
    
}
