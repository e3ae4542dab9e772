/*
 * Lists certificates installed on the device through the Symbol CertInstaller bridge and turns
 * each into CertificateMetadata marked as managed. getCertificates2 walks the CA aliases in
 * KeyStore, then the client certificate aliases. It fetches each certificate's bytes and parses
 * them with parseCertificate, dropping any that are null or not X.509. A fresh installer is
 * requested for every bridge call. A service that is not ready is reported as a RemoteException,
 * so one failure aborts the whole listing with an empty result.
 */
package certificate;

import android.content.Context;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.symbol.proxyapi.bridge.CertInstaller;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class SymbolCertificateProvider implements CertificateSource {

    private static final Logger LOG = LoggerFactory.getLogger (SymbolCertificateProvider.class);
    private final Context context;

    @Inject
    public SymbolCertificateProvider(final Context context){
        this.context = context;
    }

    /**
     * Returns absent for null bytes or when the parser yields no X509Certificate; bkeyFile is
     * passed through to the parser unchanged.
     */
    static public Optional<CertificateMetadata> parseCertificate(final String alias, final byte[] certificate, final String bkeyFile){
        if (certificate == null) {
            return Optional.absent();
        }

        X509Certificate x509cert = null;

        final  Certificate certType = CertificateUtils.parseCertificateOrPkcs12(certificate, bkeyFile);
        if (certType instanceof X509Certificate) {
            x509cert = (X509Certificate) certType;
            LOG.info("CERT raw data determined to be X509 type");
        }

        if (x509cert == null) {
            return Optional.absent();
        }

        return Optional.of(new CertificateMetadata(alias,x509cert, CertificateOrigin.MANAGED));
    }

    private CertInstaller getCertInstaller() throws RemoteException{
        CertInstaller installer = CertInstaller.getInstanceBlocking(context,1000L);
        if(!installer.isServiceReady()){
            LOG.error("failed to initialize");
            // Turning not-ready into a RemoteException lets callers handle it in the same catch as
            // bridge failures.
            throw new RemoteException();
        }
        return installer;
    }

    @Override
    public List<CertificateMetadata> getCertificates2() {
        LOG.warn("Fetching installed CERTs");
        final List<CertificateMetadata> result = new ArrayList<>();
        List<String> aliasList;
        try{
            //check CA certificates in keystore
            aliasList = getCertInstaller().getCACertificateList("KeyStore");
            for (String alias:aliasList) {
                // The installer is looked up again for each alias; if any lookup or fetch throws,
                // the entries already collected are discarded.
                final Optional<CertificateMetadata> metadataOptional = parseCertificate(alias, getCertInstaller().getCACertificateInfo(alias,"KeyStore"),"");
                if(metadataOptional.isPresent()){
                    // Only present results are added, so the list holds no nulls.
                    result.add(metadataOptional.orNull());
                }
            }

            //check client certificates
            aliasList = getCertInstaller().getClientCertificateList();
            for(String alias:aliasList){
                final Optional<CertificateMetadata> metadataOptional = parseCertificate(alias, getCertInstaller().getClientCertificateInfo(alias),"");
                if(metadataOptional.isPresent()){
                    result.add(metadataOptional.orNull());
                }
            }
            // Callers get a list they cannot modify.
            return Collections.unmodifiableList(result);
        }catch(RemoteException e){
            LOG.debug("failed",e);
        }catch(Exception e){
            // Any other exception is caught here as well, so no failure escapes; both catch paths
            // end in the empty list below.
            LOG.debug("NullPointerException",e);
        }
        return Collections.emptyList();
    }
}
