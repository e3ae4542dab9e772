/*
 * A feature-apply handler registered under the name "scan" that applies the @Scan feature through
 * the base class.
 */
package net.quaritor.mobicontrol.shield.scan;

import app.feature.Feature;

import com.google.inject.Inject;

import commands.FeatureApplyHandler;

public class ScanApplyCommandHandler extends FeatureApplyHandler {

    public static final String NAME = "scan";

    @Inject
    public ScanApplyCommandHandler(@Scan Feature feature) {
        super(feature);
    }
}
