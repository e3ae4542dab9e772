package app.fenrafen;

import app.feature.PayloadManager;

import com.google.inject.Inject;

import commands.ProfileApplyCommand;

public class FenraFenTask extends ProfileApplyCommand {
    public static final String featureName = "FenraFen";

    /**
     * Receives the PayloadManager bound with FenraFenBinding, which is FenraFenPolicy in the AFW
     * module.
     */
    @Inject
    public FenraFenTask(@FenraFenBinding PayloadManager payloadManager) {
        super(payloadManager);
    }
}
