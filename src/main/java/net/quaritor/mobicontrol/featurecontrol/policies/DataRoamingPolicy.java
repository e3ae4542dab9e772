/*
 * Enforces a mobile-data-roaming policy on top of RoamingPolicyBase. The roaming preference is
 * kept as a global setting, read and written through SecureSettingsManager, and the setting is
 * watched for outside changes. The constructor chains to the base, which sets up the message
 * handler and the phone-state listener, and then registers a ContentObserver on the setting's URI.
 * Each external change, like each data-connection change seen by the base, runs
 * enforceRoamingState, which calls enforceRoaming here. enforceRoaming posts a conflict message or
 * a non-roaming check to the base handler, and the conflict path ends with enforceDeviation, which
 * cuts mobile data while roaming is disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.TimedValueCache;
import policy3.PolicyParam;

public abstract class DataRoamingPolicy extends RoamingPolicyBase {
    /**
     * Default setting key. Code reads it only through getSettingName, so a subclass can watch and
     * write a different global setting.
     */
    protected static final String SETTING_NAME = Settings.Global.DATA_ROAMING;
    private final Context context;
    private final Handler handler;
    private final SecureSettingsManager settingsManager;

    private static final Logger logger = LoggerFactory.getLogger(DataRoamingPolicy.class);
    /**
     * Policy state for the mobile-data roaming parameter, shared by the observer, enforceRoaming
     * and the base class through getPolicyState. As a field initializer it runs after the base
     * constructor and before the observer is registered.
     */
    private final PolicyParamInfo policyState = new PolicyParamInfo(PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA);

    protected DataRoamingPolicy(final Context context, final Handler handler, final TimedValueCache timedValueCache, final SecureSettingsManager settingsManager) {
        super(context, handler, timedValueCache);

        this.context = context;
        this.handler = handler;
        this.settingsManager = settingsManager;

        // Must come after the field assignments, because the observer needs handler and context.
        // It runs inside the constructor, so an overriding getSettingName or registerObserver
        // still sees subclass fields unset.
        registerSettingObserver();
    }

    @Override
    public void writeRoamingSetting(final Context context, boolean isEnabled) {
        settingsManager.writeGlobalSetting(getSettingName(), isEnabled);
        logger.info("enabled={}", isEnabled);
    }

    protected String getSettingName(){
        return SETTING_NAME;
    }
    
    protected Uri getSettingUri(){
        return Settings.Global.getUriFor(getSettingName());
    }

    protected SecureSettingsManager getSettingsManager(){
        return settingsManager;
    }

    protected void registerObserver(final ContentResolver contentResolver, final ContentObserver contentObserver) {
        registerContentObserver(contentResolver, getSettingUri(), false, contentObserver);
    }

    protected final void registerSettingObserver() {
        ContentObserver contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(final boolean selfUpdate) {
                // Notifications flagged as self-changes are ignored; any other write to the
                // setting re-runs enforcement with the current roaming status.
                if (!selfUpdate) {
                    logger.debug("settings changed.");
                    enforceRoamingState(isRoaming(), policyState);
                }
            }
        };

        registerObserver(context.getContentResolver(), contentObserver);
    }

    protected void registerContentObserver(final ContentResolver contentResolver, final Uri uri, final boolean notifyForDescendents, final ContentObserver observer) {
        contentResolver.registerContentObserver(uri, notifyForDescendents, observer);
    }
    
    @Override
    protected void enforceDeviation() {
        // Acts only when the policy disallows roaming (settings flag false), the device is roaming
        // and data is connected. setMobileDataEnabled can throw beyond the reflection errors it
        // handles itself, so failures are logged here rather than passed on.
        if (!policyState.isSettingsEnabledFlag()) {
            if (isRoaming()) {
                // roaming = true, settings=don't allow
                try {
                    if(isMobileDataActive()) {
                        setMobileDataEnabled(false);
                    }
                } catch (Exception e) {
                    logger.error("err, e={}", e.getMessage());
                }
            }
        }
    }

    @Override
    protected PolicyParamInfo getPolicyState() {
        return this.policyState;
    }

    @Override
    public boolean isRoamingSettingEnabled(final Context context) {
        return settingsManager.readGlobalSettingBoolean(getSettingName());
    }

    @Override
    protected void enforceRoaming(final Context context,
                                  final boolean isRoaming,
                                  final PolicyParamInfo policyState) {
        // Nothing to enforce while the policy allows roaming. While roaming, a setting that is
        // still on or an active data connection posts a conflict for the handler to resolve. When
        // not roaming, the handler only checks whether the setting must be turned off.
        if(null == policyState || isConfigured()){
            return;
        }

        logger.debug("checking for policy conflict and deviations");

        if (isRoaming) {
            final boolean isMobileDataActive = isMobileDataActive();
            logger.info("isMobileDataActive={}", isMobileDataActive);

            if (isRoamingSettingEnabled(context) || isMobileDataActive) {
                sendMessage(MSG_MOBILE_DATA_CONFLICT, context);
            }
        } else {
            sendMessage(MSG_NON_ROAMING_CHECK, context);
        }
    }
}
