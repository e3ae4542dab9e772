package config;

import app.settings.SettingsKey;

/**
 * Settings keys of the enrolment configuration (written from its caller,
 * {@code enrollment.approval.EnrollmentApprovalManager}): the delay before the agent asks the
 * server again while its enrolment waits for approval. As with the approval key, it lies in the
 * "EnrollmentApproval" settings, and its group names the entry of the server's configuration.
 */
public final class ConfigKeys {
    public static final SettingsKey RETRY_DELAY_KEY = SettingsKey.of("EnrollmentApproval", "RetryDelay");

    private ConfigKeys() {
    }
}
