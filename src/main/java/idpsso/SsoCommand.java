/*
 * Apply command whose only behaviour here is handing the SsoBinding-qualified PayloadManager,
 * which SsoModule binds to a singleton SsoFeature, to the ProfileApplyCommand constructor.
 */
package idpsso;

import app.feature.PayloadManager;
import commands.ProfileApplyCommand;

import com.google.inject.Inject;

public final class SsoCommand extends ProfileApplyCommand {
    /**
     * Same text as the key SsoModule registers this command under, though the module writes the
     * literal rather than using this constant.
     */
    public static final String FEATURE_NAME = "SSO";
    public static final Companion COMPANION = new Companion();

    @Inject
    public SsoCommand(@SsoBinding PayloadManager idpSsoFeatureProcessor) {
        super(idpSsoFeatureProcessor);
    }

    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
