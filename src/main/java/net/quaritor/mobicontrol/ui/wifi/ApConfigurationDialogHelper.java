/*
 * Supports the access point configuration dialog in two ways. It maps security modes to and from
 * fixed list positions, and it splits installed certificates into user and CA lists. For each
 * certificate, it loads the stored content and credentials and detects the type. PKCS12
 * certificates go to the user list and every other result goes to the CA list, including ones with
 * no detectable type. The certificate installer and certificate store are injected, and both are
 * used on every lookup.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.util.SparseArray;

import app.util2.Password;

import certificate.CertificateStore2;
import certificate.CertificateUtils;
import certificate.CertificateInstaller3;
import certificate.CertificateMetadata;
import certificate.CertificateType;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import kotlin.collections.CollectionsKt;

import wifi.WifiSecurityType;

public final class ApConfigurationDialogHelper {
    /**
     * Paired with INDEX_TO_MODE as exact inverses over positions 0 to 3 (NONE, WEP, WPA, EAP); any
     * change to one must be mirrored in the other.
     */
    public static final SparseArray<Integer> MODE_TO_INDEX = new SparseArray();
    public static final SparseArray<Integer> INDEX_TO_MODE;
    public static final ApConfigurationDialogHelper.Companion Companion = new ApConfigurationDialogHelper.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
    private final CertificateInstaller3 certificateManager;
    private final CertificateStore2 certificateDataStorage;

    @Inject
    public ApConfigurationDialogHelper(CertificateInstaller3 certificateManager, CertificateStore2 certificateDataStorage) {
        Intrinsics.checkNotNullParameter(certificateManager, "certificateManager");
        Intrinsics.checkNotNullParameter(certificateDataStorage, "certificateDataStorage");
        this.certificateManager = certificateManager;
        this.certificateDataStorage = certificateDataStorage;
    }

    /**
     * Returns null when either the stored content or the credentials are missing. Otherwise the
     * password is cleared right after type detection, so it is not kept past this call.
     */
    private final CertificateType getCertificateType(CertificateMetadata metadata) {
        byte[] certificateData = this.certificateDataStorage.getContent(metadata);
        if (certificateData == null) {
            return null;
        } else {
            Password password = this.certificateDataStorage.getCredentials(metadata);
            if (password == null) {
                return null;
            } else {
                CertificateType certificateType = CertificateUtils.detectCertificateTypeWithCredentials(certificateData, password);
                password.clear();
                return certificateType;
            }
        }
    }

    /**
     * A null installed list gives an empty list. Each certificate is read and typed again on every
     * call, and a null type never equals PKCS12, so such certificates fall into the CA list.
     */
    private final List<CertificateMetadata> getCertificates(boolean userCertificates) {
        List certificates = this.certificateManager.getInstalledCertificates();
        if (certificates == null) {
            return CollectionsKt.emptyList();
        } else {
            Iterable certificateIterable = (Iterable) certificates;
            Collection filteredCertificates = (Collection)(new ArrayList());

            // User certificates are the PKCS12 ones; all others count as CA certificates
            for(Object element : certificateIterable) {
                CertificateMetadata metadata = (CertificateMetadata)element;
                boolean matches;
                if(userCertificates) {
                    matches = CertificateType.PKCS12 == this.getCertificateType(metadata);
                } else {
                    matches = CertificateType.PKCS12 != this.getCertificateType(metadata);
                }

                if(matches) {
                    filteredCertificates.add(element);
                }
            }

            return (List)filteredCertificates;
        }
    }

    public final List<CertificateMetadata> getCaCertificates() {
        return this.getCertificates(false);
    }

    public final List<CertificateMetadata> getUserCertificates() {
        return this.getCertificates(true);
    }

    static {
        MODE_TO_INDEX.put(WifiSecurityType.NONE.getMode(), 0);
        MODE_TO_INDEX.put(WifiSecurityType.WEP.getMode(), 1);
        MODE_TO_INDEX.put(WifiSecurityType.WPA.getMode(), 2);
        MODE_TO_INDEX.put(WifiSecurityType.EAP.getMode(), 3);
        INDEX_TO_MODE = new SparseArray();
        INDEX_TO_MODE.put(0, WifiSecurityType.NONE.getMode());
        INDEX_TO_MODE.put(1, WifiSecurityType.WEP.getMode());
        INDEX_TO_MODE.put(2, WifiSecurityType.WPA.getMode());
        INDEX_TO_MODE.put(3, WifiSecurityType.EAP.getMode());
    }

    /**
     * An empty holder; it adds no behaviour to the class.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
