/*
 * Dialog fragment for the password-policy pending action. Its injected members are filled in
 * onCreate through the global injector, so they are null before that. The title comes from the
 * "password_status" argument, and the message is fixed content followed by the warning text of the
 * active policy. On every resume, the fragment dismisses itself when shouldDisplayDialog returns
 * false.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Bundle;

import com.google.inject.Inject;

import strings.StringRetriever;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dialog2.MessageBoxFragment;

public abstract class BasePasswordPolicyPendingActionFragment extends MessageBoxFragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(BasePasswordPolicyPendingActionFragment.class);

    @Inject
    private BasePasswordPolicyStorage storage;

    @Inject
    private PasswordPolicyProcessor passwordPolicyProcessor;

    @Inject
    private StringRetriever stringRetriever;

    protected String getAuthenticationPolicy() {
        // Stays empty if reading the policy fails, so the message then shows only the fixed
        // content.
        String sPolicy = "";
        try {
            final PasswordPolicy currentPolicy = getPasswordPolicy();
            LOGGER.debug("current policy [{}]", currentPolicy.getPasswordQuality());
            sPolicy = getWarning(currentPolicy);
            LOGGER.debug("sPolicy [{}]", sPolicy);
        } catch (PasswordPolicyException pe) {
            LOGGER.warn("Failed to get password policy", pe);
        }
        return sPolicy;
    }

    @SuppressWarnings("FeatureEnvy")
    @Override
    protected String getMessage() {
        return getString(R.string.str_passwordpolicydialog_content) + getAuthenticationPolicy();
    }

    protected PasswordPolicy getPasswordPolicy() throws PasswordPolicyException {
        return passwordPolicyProcessor.getActivePolicy();
    }

    @SuppressWarnings("FeatureEnvy")
    @Override
    protected String getTitle() {
        // Status 0 to 3 each select a title, for example 2 selects the expired title. Any other
        // status, or missing arguments, gives an empty title.
        int status = 0;
        Bundle arguments = getArguments();
        if (arguments == null) {
            LOGGER.error("Unexpected null arguments");
            return "";
        }

        status = arguments.getInt("password_status");
        switch (status) {
            case 0:
                return getString(R.string.str_passwordpolicydialog_title);
            case 1:
                return getString(R.string.str_passwordexpiringdialog_title);
            case 2:
                return getString(R.string.str_passwordexpireddialog_title);
            case 3:
                return getString(R.string.str_passwordchangedialog_title);
        }
        return "";
    }

    protected String getWarning(final PasswordPolicy policy) {
        return policy.getWarningText(stringRetriever);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate and before onResume, which relies on the storage and
        // processor fields.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume, not only the first, so the dialog closes once it no
        // longer applies.
        if (!shouldDisplayDialog()) {
            dismiss();
        }
    }

    @SuppressWarnings("FeatureEnvy")
    protected boolean shouldDisplayDialog() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            LOGGER.error("Unexpected null arguments");
            return false;
        }
        // A missing status defaults to 0, the plain policy case.
        int status = arguments.getInt("password_status", 0);
        final PasswordPolicy policy = storage.read();

        try {
            // The dialog is shown without checking the password when the stored policy has no
            // restricting quality or the status is anything but 0. Otherwise it is shown only when
            // the active password is insufficient. For example, status 0 with a real quality and a
            // sufficient password returns false, and onResume dismisses the dialog.
            if (policy.getPasswordQuality() == DefaultPasswordQuality.UNSPECIFIED ||
                    policy.getPasswordQuality() == DefaultPasswordQuality.COMPLEXITY_NONE || status != 0) {
                return true;
            }

            return !passwordPolicyProcessor.isActivePasswordSufficient();
        } catch (PasswordPolicyException e) {
            LOGGER.error("Failed to check password policy", e);
            // If the check fails, the dialog is hidden rather than shown.
            return false;
        }
    }
}
