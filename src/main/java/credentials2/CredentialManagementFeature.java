/*
 * Registers the credential-management controller as the processor behind an apply-command handler.
 * The module binds this class under the same name as FEATURE_NAME.
 */
package credentials2;

import com.google.inject.Inject;

import commands.FeatureApplyHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CredentialManagementFeature extends FeatureApplyHandler {
    /**
     * Matches the apply-command binding key in the module and the storage section name.
     */
    public static final String FEATURE_NAME = "CredentialManagement";

    @Inject
    public CredentialManagementFeature(CredentialManagementController featureProcessor) {
        super(featureProcessor);
    }

    /** @noinspection unused */
    public static final class CredentialManagementFeatureCompanion {
        public CredentialManagementFeatureCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private CredentialManagementFeatureCompanion() {
        }
    }

    public static final CredentialManagementFeatureCompanion companion = new CredentialManagementFeatureCompanion(null);
}
