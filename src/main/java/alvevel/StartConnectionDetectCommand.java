/*
 * Apply command registered under "startconnectiondetect"; Guice injects whichever PayloadManager
 * is bound with @AlveVelBinding and hands it to the superclass constructor.
 */
package alvevel;

import app.feature.PayloadManager;

import com.google.inject.Inject;

import commands.ProfileApplyCommand;

public class StartConnectionDetectCommand extends ProfileApplyCommand {

    public static final String COMMAND_NAME = "startconnectiondetect";

    @Inject
    public StartConnectionDetectCommand(@AlveVelBinding PayloadManager payloadManager) {
        super(payloadManager);
    }
}
