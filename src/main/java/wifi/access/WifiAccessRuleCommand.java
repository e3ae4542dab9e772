/*
 * Apply-command handler, keyed by RULE_NAME, that receives the Feature bound under
 * WifiAccessBinding, which is the Wi-Fi access policy.
 */
package wifi.access;

import app.feature.Feature;

import com.google.inject.Inject;

import commands.FeatureApplyHandler;

public class WifiAccessRuleCommand extends FeatureApplyHandler {
    public static final String RULE_NAME = "WifiAccessRule";

    @Inject
    public WifiAccessRuleCommand(@WifiAccessBinding final Feature feature) {
        super(feature);
    }
}
