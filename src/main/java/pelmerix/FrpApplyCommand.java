/*
 * Profile apply command registered under FRP_KEY; its payload manager is whichever implementation
 * the active module binds with FrpReporterQualifier.
 */
package pelmerix;

import app.feature.PayloadManager;

import com.google.inject.Inject;

import commands.ProfileApplyCommand;

public class FrpApplyCommand extends ProfileApplyCommand {

    public static final String FRP_KEY = "FRP";

    @Inject
    public FrpApplyCommand(@FrpReporterQualifier PayloadManager payloadManager) {
        super(payloadManager);
    }
}
