/*
 * An apply handler around the Feature bound with LogBinding. MDM_LOG_NAME is the name it is
 * published under.
 */
package app.logging;

import com.google.inject.Inject;

import app.feature.Feature;

import commands.FeatureApplyHandler;

public class MdmLogReporter extends FeatureApplyHandler {
    public static final String MDM_LOG_NAME = "MdmLog";

    @Inject
    public MdmLogReporter(@LogBinding Feature inner) {
        super(inner);
    }
}
