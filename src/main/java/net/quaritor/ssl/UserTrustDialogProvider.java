/*
 * Builds the Android dialog that asks the user whether to trust a server certificate that failed
 * validation for a given host. get() assembles an alert whose message is a localized error text
 * for the host followed by an inline link, and tapping the link opens a second alert listing
 * certificate details built by getCertDetailsString. Continue passes the certificate to the
 * listener's onClickYes and posts "success" on the message bus under the agent-certificate topic.
 * Cancel or a cancel of the dialog calls onClickNo and posts "failed". Every field is fixed at
 * construction, and each get() call builds a fresh dialog.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.inject.Provider;

import certificate.CertificateUtils;

import androidx.core.content.ContextCompat;

import app.dialog.IconType;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import app.setup.VersionException;

import strings.StringRetriever;

import app.util2.StringUtils;
import app.util2.HashAlgorithm;
import app.util2.DigestUtils;

import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTrustDialogProvider implements Provider<Dialog> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserTrustDialogProvider.class);

    private final X509Certificate cert;
    private final String hostName;
    private final TrustDialogActionListener action;
    private final Activity activity;

    /**
     * Chooses which system string becomes the message prefix in get(), so the wording shown
     * depends on the kind of validation failure.
     */
    private final CertificateValidationErrorType certificateValidationErrorType;

    private final MessageBus messageBus;
    private final StringRetriever stringRetriever;

    public UserTrustDialogProvider(TrustDialogActionListener action,
                                   X509Certificate cert,
                                   String hostName,
                                   Activity activity,
                                   CertificateValidationErrorType certificateValidationErrorType,
                                   MessageBus messageBus, StringRetriever stringRetriever) {
        this.action = action;
        this.cert = cert;
        this.hostName = hostName;
        this.activity = activity;
        this.certificateValidationErrorType = certificateValidationErrorType;
        this.messageBus = messageBus;
        this.stringRetriever = stringRetriever;
    }

    /**
     * Used for both the subject and the issuer, so the two sections of the details text share the
     * same layout.
     */
    private void appendCommonNameAndOrgAndOrgUnit(final StringBuilder stringBuilder, final Principal principal) {
        commonName(stringBuilder, principal);
        organizationAndUnit(stringBuilder, principal);
    }

    private void commonName(final StringBuilder stringBuilder, final Principal principal) {
        // The whole principal string is handed to normalizeSubject, so the exact text shown
        // depends on how CertificateUtils reduces it.
        stringBuilder.append(activity.getString(R.string.common_name)).append(CertificateUtils.normalizeSubject(principal.toString()))
                     .append(AndroidTrustDialogManager.TWO_NEWLINE);
    }

    private void onClickShowCertificate() {
        // Opens as a separate alert over the trust dialog; its OK button only dismisses this
        // details view and makes no trust decision.
        AlertDialogContentBuilder.createAlertDialogContentBuilder(activity).setTitle(activity.getString(R.string.security_certificate))
                                 .setMessage(getCertDetailsString())
                                 .setPositiveButton(R.string.messagebox_ok,
                                         (dialog, which) -> dialog.dismiss())
                                 .show();

    }

    private void organizationAndUnit(final StringBuilder stringBuilder, final Principal principal) {
        // The principal string is parsed twice, once for the "O" key and once for the "OU" key,
        // each followed by the separator constant.
        stringBuilder.append(activity.getString(R.string.organization))
                     .append(CertificateUtils.extractAttributeValues(principal.toString(), "O"))
                     .append(AndroidTrustDialogManager.TWO_NEWLINE).append(activity.getString(R.string.organization_unit))
                     .append(CertificateUtils.extractAttributeValues(principal.toString(), "OU"))
                     .append(AndroidTrustDialogManager.TWO_NEWLINE);
    }

    private void serialNumber(final X509Certificate x509Cert, final StringBuilder stringBuilder) {
        stringBuilder.append(activity.getString(R.string.serial_number))
                     .append(x509Cert.getSerialNumber().toString(16))
                     .append(AndroidTrustDialogManager.TWO_NEWLINE);
    }

    /**
     * Package-private; the sections follow a fixed order: issued-to (subject names and serial),
     * issued-by (issuer names), validity dates, then the SHA-256 fingerprint. Dates are appended
     * through Date.toString, so they are not formatted by locale.
     */
    String getCertDetailsString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(activity.getString(R.string.issued_to));
        appendCommonNameAndOrgAndOrgUnit(stringBuilder, cert.getSubjectDN());
        serialNumber(cert, stringBuilder);

        stringBuilder.append(activity.getString(R.string.issued_by));
        appendCommonNameAndOrgAndOrgUnit(stringBuilder, cert.getIssuerDN());

        stringBuilder.append(activity.getString(R.string.validity))
                     .append(activity.getString(R.string.issued_on))
                     .append(cert.getNotBefore())
                     .append('\n')
                     .append(activity.getString(R.string.expires_on))
                     .append(cert.getNotAfter())
                     .append(AndroidTrustDialogManager.TWO_NEWLINE)
                     .append(activity.getString(R.string.fingerprints)).append(AndroidTrustDialogManager.TWO_NEWLINE);

        // If hashing throws VersionException the error is logged and the fingerprint value is left
        // out, while the fingerprints heading above is still present.
        try {
            byte[] digestDerCert = DigestUtils.digestBytes(getEncodedCert(cert), HashAlgorithm.SHA_256);
            stringBuilder.append(activity.getString(R.string.sha_fingerprint)).append(StringUtils.toHexString(digestDerCert));
        } catch (VersionException e) {
            LOGGER.error("Error getting SHA-256 Fingerprint for Cert: {}", cert);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the certificate's DER encoding; an encoding failure is logged and turned into an
     * empty array, so this method never throws.
     */
    private static byte[] getEncodedCert(final X509Certificate x509Certificate) {
        byte[] encodedCertBytes;
        try {
            encodedCertBytes = x509Certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            LOGGER.error("Error occurred", e);
            encodedCertBytes = new byte[0];
        }
        return encodedCertBytes;
    }

    @Override
    public Dialog get() {
        AlertDialogContentBuilder builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(activity);
        builder.setTitle(activity.getString(R.string.security_certificate))
               .setOnCancelListener(dialog -> {
                   LOGGER.debug("clicked back button");
                   action.onClickNo();
                   messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "failed"));
                   dialog.dismiss();
               });

        // The formatted prefix also fixes where the link starts, because its length is used as the
        // span start below.
        String hyperLinkTextPrepend = stringRetriever.getSystemString(certificateValidationErrorType.getSystemString(), hostName);
        // The link covers everything after the prefix, including the tab and space; e.g. a
        // 40-character prefix and a 16-character label give a 58-character text with spans from 40
        // to 58.
        String hyperLinkText = hyperLinkTextPrepend.concat("\t ").concat(activity.getString(R.string.enrollment_view_certificate));
        SpannableString spannableString = new SpannableString(hyperLinkText);
        final ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LOGGER.debug("clicked show certificate, showing cert details");
                onClickShowCertificate();
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(span, hyperLinkTextPrepend.length(), hyperLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.inlineTextButton)), hyperLinkTextPrepend.length(),
                hyperLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setMessage(spannableString)
               .setPositiveButton(R.string.str_btn_continue, (dialog, which) -> {
                   LOGGER.debug("clicked yes, storing cert");
                   action.onClickYes(cert);
                   messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "success"));
                   dialog.dismiss();
               }).setNegativeButton(Color.GRAY,
                activity.getString(R.string.str_btn_cancel),
                (dialog, which) -> {
                    LOGGER.debug("clicked no");
                    action.onClickNo();
                    messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "failed"));
                    dialog.dismiss();
                })
               .setIcon(IconType.EXCLAMATION);
        // The dialog is only created here; showing it is left to the caller.
        return builder.create();
    }
}
