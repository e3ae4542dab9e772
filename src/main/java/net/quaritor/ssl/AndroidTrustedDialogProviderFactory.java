/*
 * Picks the dialog provider for a certificate error from its type. Errors about the certificate's
 * validity dates lead to a dialog that points the user at the date settings. Any other error leads
 * to a dialog that asks the user to trust the certificate. Both providers get only the first
 * certificate of the chain.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.app.Dialog;

import com.google.inject.Inject;
import com.google.inject.Provider;

import strings.ContextWrapperHolder;

import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import app.messagebus.MessageBus;

/**
 * Android implementation of {@link TrustedDialogProviderFactory}.
 */
public class AndroidTrustedDialogProviderFactory implements TrustedDialogProviderFactory
{
    private final ApplicationStartManager applicationStartManager;
    private final MessageBus messageBus;

    @Inject
    AndroidTrustedDialogProviderFactory(ApplicationStartManager applicationStartManager, MessageBus messageBus)
    {
        this.applicationStartManager = applicationStartManager;
        this.messageBus = messageBus;
    }

    @Override
    public Provider<Dialog> createProvider(X509Certificate[] chain, String host, TrustDialogActionListener trustDialogActionListener,
                                           CertificateValidationErrorType type, Activity activity)
    {
        // For example, CERT_EXPIRED takes this branch and the caller's listener is replaced by a
        // ConfigureSettingsListener, while GENERAL_CERT_ERROR falls through to the user trust
        // dialog.
        if (type == CertificateValidationErrorType.CERT_EXPIRED ||
                type == CertificateValidationErrorType.CERT_TIME_IS_NOT_VALID)
        {
            return new AdjustDateDialogProvider(new ConfigureSettingsListener(activity, applicationStartManager),
                    chain[0], activity, messageBus);
        }
        // Only this branch receives the caller's listener and the host.
        return new UserTrustDialogProvider(trustDialogActionListener, chain[0], host, activity, type, messageBus, new ContextWrapperHolder(activity));
    }
}
