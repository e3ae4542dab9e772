/*
 * Script command that discards the cached RC API and resets the RC detection counter; it ignores
 * its arguments and always reports OK.
 */
package app.policy;

import com.google.inject.Inject;

import app.remotecontrol.RcDetectionCounter;

import app.script.CommandRunner;
import app.script.ScriptResult;

public class ResetRcDetectionCommand implements CommandRunner {
    public static final String RESET_FAILED_RC_DETECTION_FLAG = "_resetfailedrcdetectionflag";

    private final RcSettingsStore rcSettings;
    private final RcDetectionCounter rcResetter;

    @Inject
    public ResetRcDetectionCommand(RcSettingsStore rcSettings, RcDetectionCounter rcResetter) {
        this.rcSettings = rcSettings;
        this.rcResetter = rcResetter;
    }

    @Override
    public ScriptResult execute(final String[] strings) {
        // After this, RcSettingsStore.getRcApi reports absent until an API is saved again.
        rcSettings.clearRc();
        rcResetter.resetCounter();
        return ScriptResult.OK;
    }
}
