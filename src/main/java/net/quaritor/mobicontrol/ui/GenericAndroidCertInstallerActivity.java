/*
 * Installs certificates from the pending certificate store one at a time through the system
 * KeyChain install screen. Creation clears credential-unlock reminders and starts the first queued
 * entry; launchInstallDialog copies that entry into the activity's fields and starts KeyChain with
 * a request code chosen by whether a private key is present. An OK result writes the metadata to
 * both certificate stores, removes the entry, reports success and starts the next entry. Any other
 * result removes the entry, reports failure and closes the activity. An empty queue clears the
 * reminders and finishes, and destruction with entries still queued adds an install reminder.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;

import com.google.inject.Inject;

import certificate.CertificateStore2;
import certificate.CertificateMetadata;
import certificate.CertificateOrigin;
import certificate.CertificateRepository2;
import certificate.CertificateType;
import certificate.CertificateUtils;
import certificate.PendingCertStore;
import certificate.Pkcs12Converter;

import app.messagebus.Message2;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.resources.CertificateStrings;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;

import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Certificate installation activity based on the pending certificates in {@link PendingCertStore}.
 */
public class GenericAndroidCertInstallerActivity extends BaseFragmentActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericAndroidCertInstallerActivity.class);

    /**
     * The two request codes only record which install path was launched; onActivityResult treats
     * both the same way.
     */
    private static final int REQUEST_CERT_INSTALL = 1;
    private static final int REQUEST_CERT_INSTALL_FOR_PRIVATE_KEY = 2;

    @Inject
    private PendingCertStore pendingCertificateStore;

    /**
     * Manages the pending actions shown to the user
     */
    @Inject
    private PendingActionManager pendingActionManager;

    /**
     * Metadata and raw bytes go to this store; dbStorage below gets the metadata only.
     */
    @Inject
    private CertificateStore2 dataStorage;
    @Inject
    private CertificateRepository2 dbStorage;

    /**
     * Receives each stored feature report, so every status change reaches both the report service
     * and this notifier.
     */
    @Inject
    private EventReporter installationStatusNotifier;

    @Inject
    private FeatureReportService featureReportService;

    /**
     * This field and those below describe only the entry now being installed.
     * loadCertificateInformationIntoActivityState sets them before each launch, and
     * onActivityResult reads them back, so they must not change while KeyChain is open.
     */
    private Certificate userCert;

    private byte[] rawData;
    private byte[] userCertData;
    private String alias;
    private String serial;
    private String password;
    private String issuerDn;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed KeyChain screen, or an unknown request code, goes to the failure
        // branch.
        if ((requestCode == REQUEST_CERT_INSTALL || requestCode == REQUEST_CERT_INSTALL_FOR_PRIVATE_KEY)
                && resultCode == Activity.RESULT_OK) {
            LOGGER.debug("Installed certificate");
            // The entry must leave the queue before processNextPendingCertificate reloads it, or
            // the same certificate would be offered again.
            onCertificateImportFinished();
            // The report key comes from the issuer DN and serial number, not from the alias field.
            updateFeatureReportWithStatus(InstallStatus.SUCCESS, makeAlias(issuerDn, serial));
            processNextPendingCertificate();
        } else {
            LOGGER.error("Failed to install certificate {}, requestCode {} resultCode {}", alias, requestCode, resultCode);
            // Failure finishes the whole activity, so any entries still queued are left for the
            // reminder added in onDestroyInternal.
            onCertificateFailure();
        }
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        // Any credential-unlock reminder is dropped once the installer is actually running.
        pendingActionManager.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
        processNextPendingCertificate();
    }

    @Override
    public void onDestroyInternal() {
        // Only the first queued entry is reported as waiting for the user; later entries get no
        // report here.
        List<PendingCertStore.PendingCert> pending = pendingCertificateStore.loadAll();
        if (!pending.isEmpty()) {
            final PendingCertStore.PendingCert current = pending.get(0);
            // Wasn't completed, so add a notification
            PendingAction pendingAction = new PendingAction(PendingActionType.INSTALL_CERTIFICATE,
                    getString(CertificateStrings.pendingInstallTitle),
                    getString(CertificateStrings.pendingInstallDescription),
                    Message2.create("net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE"));
            pendingActionManager.addPendingAction(pendingAction);
            String key = makeAlias(current.getIssuerDn(), current.getSerialNumber());
            updateFeatureReportWithStatus(InstallStatus.PENDING_USER_ACTION, key);
        }
        LOGGER.debug("done");
    }

    /**
     * Clears both reminder types and closes; onDestroyInternal then runs and re-adds an install
     * reminder if entries remain.
     */
    private void cleanup() {
        pendingActionManager.deletePendingActionsOfType(PendingActionType.INSTALL_CERTIFICATE);
        pendingActionManager.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
        finish();
    }

    /**
     * Preparing an intent that is for installing a generic, misc certificate
     * Assigns human-readable name.
     */
    private Intent createBaseInstallIntent(final String alias) {
        Intent intent = new Intent();
        try {
            // If KeyChain.createInstallIntent is missing at runtime (NoSuchMethodError), the plain
            // empty intent from above is kept and only the name extra is added.
            intent = KeyChain.createInstallIntent();
        } catch (NoSuchMethodError e) {
            LOGGER.error("Could not make KeyChain install intent", e);
        }
        intent.putExtra(KeyChain.EXTRA_NAME, alias);
        return intent;
    }

    /**
     * Prepares an intent that is for installing a certificate that contains a private key.
     */
    private Intent createInstallPrivateKeyIntent(final String alias, PendingCertStore.PendingCert pendingCert) {
        // Used only when the pending entry carries private key bytes.
        Intent intent = createBaseInstallIntent(alias);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return addPkcs12WithoutPasswordToIntent(intent, pendingCert);
    }

    /**
     * Adds the PKCS12 data converted with the pending certificate's password to the given intent and returns it.
     */
    private static Intent addPkcs12WithoutPasswordToIntent(Intent intent, PendingCertStore.PendingCert pendingCert) {
        try {
            // The description is passed as both the second and third arguments of the conversion.
            // If the conversion throws, the intent is returned without a PKCS12 extra and is still
            // launched.
            intent.putExtra(KeyChain.EXTRA_PKCS12, Pkcs12Converter.c(
                    pendingCert.getCertificate(),
                    pendingCert.getDescription(),
                    pendingCert.getDescription()));
        } catch (CertificateException | KeyStoreException | IOException | NoSuchAlgorithmException e) {
            LOGGER.warn("Could not use password to extract private key from pkcs12 {}", e.getMessage());
        }
        return intent;
    }

    /**
     * PENDING_USER_ACTION and any other status map to UNDEFINED; only SUCCESS and FAILURE have
     * their own results.
     */
    private ApplyResult getFeatureReportStatus(InstallStatus installStatus) {

        switch (installStatus) {
            case SUCCESS:
                return ApplyResult.SUCCESS;
            case FAILURE:
                return ApplyResult.FAILURE;
            default:
                return ApplyResult.UNDEFINED;
        }
    }

    private void launchInstallDialog(PendingCertStore.PendingCert pendingCert) {

        // Must run first, because alias, rawData and userCertData are read below and the same
        // fields are read again in onActivityResult.
        loadCertificateInformationIntoActivityState(pendingCert);

        // A private key array of length zero takes the plain path below; the array itself must not
        // be null.
        if (pendingCert.getPrivateKey().length > 0) {
            // if there is a private key, use private key install path regardless of content type.
            Intent intent = createInstallPrivateKeyIntent(alias, pendingCert);
            startActivityHandlingErrors(intent, REQUEST_CERT_INSTALL_FOR_PRIVATE_KEY);
            return;
        }

        CertificateType type = pendingCert.getCertificateType();
        Intent intent = KeyChain.createInstallIntent();
        intent.putExtra(KeyChain.EXTRA_NAME, alias);

        // CERT sends the parsed certificate re-encoded, while PKCS12 sends the stored bytes
        // unchanged. If neither case applies, the intent still starts, with only a name and no
        // payload.
        if (type == CertificateType.CERT && userCertData != null) {
            intent.putExtra(KeyChain.EXTRA_CERTIFICATE, userCertData);
        } else if (type == CertificateType.PKCS12 && rawData != null) {
            intent.putExtra(KeyChain.EXTRA_PKCS12, rawData);
        } else {
            LOGGER.error("Certificate is unknown type or has null data");
        }

        startActivityHandlingErrors(intent, REQUEST_CERT_INSTALL);
    }

    /**
     * Expects the caller to give us a PendingCert
     * Sets the remaining memory fields of the activity class
     * based off the data in passed-in PendingCert object
     *
     * @param pendingCert - pending cert to be installed. cannot be null.
     */
    private void loadCertificateInformationIntoActivityState(PendingCertStore.PendingCert pendingCert) {
        this.alias = pendingCert.getAlias();
        this.rawData = pendingCert.getCertificate();
        // The description is used as the password when parsing. A parse that yields null leaves
        // userCertData null, which sends CERT entries to the error branch in launchInstallDialog.
        this.userCert = CertificateUtils.parseCertificateOrPkcs12(rawData, pendingCert.getDescription());
        try {
            this.userCertData = (this.userCert == null) ? null : this.userCert.getEncoded();
        } catch (CertificateEncodingException e) {
            this.userCertData = null;
        }
        this.issuerDn = pendingCert.getIssuerDn();
        this.serial = pendingCert.getSerialNumber();
        this.password = pendingCert.getDescription();
    }

    /**
     * Returns an unique alias composed from specified subject(cn) and serial.
     *
     * @param subject - subject(cn) of alias
     * @param serial  - serial of alias
     * @return Generated alias.
     */
    private String makeAlias(String subject, String serial) {
        // The subject is normalized before it is combined with the serial, so the same issuer and
        // serial always produce the same key.
        final String subjectCn = CertificateUtils.normalizeSubject(subject);
        return CertificateUtils.makeKey(subjectCn, serial);
    }

    private void onCertificateFailure() {
        // Removes the failed entry before reporting, so the reminder in onDestroyInternal does not
        // count it again.
        pendingCertificateStore.removeWithUsage(issuerDn, serial);
        updateFeatureReportWithStatus(InstallStatus.FAILURE, makeAlias(issuerDn, serial));
        cleanup();
    }

    private void onCertificateImportFinished() {
        // The cast requires userCert to be an X.509 certificate or null.
        CertificateMetadata metadata = new CertificateMetadata(alias, (X509Certificate) userCert, CertificateOrigin.MANAGED);

        // store metadata in db
        dbStorage.update(metadata);
        // store in data storage
        dataStorage.save(metadata, rawData, password);
        // remove from the pending store
        pendingCertificateStore.removeWithUsage(issuerDn, serial);
    }

    /**
     * Examine the pendingCertStore and check if are any pending certificates to install.
     * If there are, extract the metadata and raw data of the first one of the list and begin an installation sequence,
     * passing control to KeyChain.
     * If there are no pending certs left, call {@link #cleanup()}
     */
    private void processNextPendingCertificate() {
        List<PendingCertStore.PendingCert> pending = pendingCertificateStore.loadAll();
        // An empty queue, whether at start or after the last install, ends the activity through
        // cleanup.
        if (pending.isEmpty()) {
            cleanup();
        } else {
            PendingCertStore.PendingCert pendingCert = pending.get(0);
            LOGGER.debug("begin {}", pendingCert.getAlias());
            launchInstallDialog(pendingCert);
        }
    }

    /**
     * If no activity can handle the intent, the entry is treated like a failed install and the
     * activity closes.
     */
    private void startActivityHandlingErrors(Intent intent, int requestCode) {
        try {
            LOGGER.debug("starting cert install activity");
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LOGGER.error("Could not find cert install activity", e);
            onCertificateFailure();
        }
    }

    private void updateFeatureReportWithStatus(InstallStatus status, String key) {
        FeatureReport feature =
                FeatureReport.newBuilder(FeatureType.CERTIFICATE)
                        .withContainerId(key)
                        .withStatus(getFeatureReportStatus(status))
                        .build();
        // The stored report is used, not the one that was built, because its param is what the
        // notifier receives; flush runs last so the new report is written out.
        FeatureReport storedReport = featureReportService.storeReport(feature);
        installationStatusNotifier.report(InstallableType.PAYLOAD, storedReport.getParam(), status);
        featureReportService.flush();
    }
}
