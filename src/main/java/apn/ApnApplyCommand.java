/*
 * Apply command for the "apn" type. It passes the APN-qualified payload manager to the shared
 * profile apply logic.
 */
package apn;

import com.google.inject.Inject;

import app.feature.PayloadManager;
import commands.ProfileApplyCommand;

public class ApnApplyCommand extends ProfileApplyCommand {

    public static final String TYPE_NAME = "apn";

    @Inject
    public ApnApplyCommand(@ApnBindingAnnotation PayloadManager apnPayloadManager) {
        super(apnPayloadManager);
    }
}
