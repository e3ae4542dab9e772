/*
 * Hands the feature injected under the PhoneLimits qualifier to FeatureApplyHandler, which carries
 * all apply behaviour; this class adds only the NAME constant.
 */
package net.quaritor.mobicontrol.phone;

import app.feature.Feature;

import com.google.inject.Inject;

import commands.FeatureApplyHandler;

/**
 * <p>Apply <code>PhoneLimits</code> settings</p>
 */
public class ApplyPhoneLimitHandler extends FeatureApplyHandler {

    public static final String NAME = "PhoneLimits";
    @Inject
    public ApplyPhoneLimitHandler(@PhoneLimits Feature feature) {
        super(feature);
    }
}
