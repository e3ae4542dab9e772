package certificate;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.motorolasolutions.emdk.proxyframework.ICertInstallerService;

import app.control.ServiceConnector;
import app.util2.TimeOutFactory;

import java.util.List;

/**
 * Handles requests and data to / from the CertInstaller service through its binder.
 */
public class CertInstallerServiceClient extends ServiceConnector<ICertInstallerService> {

  /**
   * Store names accepted as storeValue or storeIdentifier by the CA certificate calls.
   */
  public static final String KEY_STORE = "KeyStore";
  public static final String TRUSTED_STORE = "TrustedStore";

  @Inject
  public CertInstallerServiceClient(final Context context, final TimeOutFactory timeOutFactory) {
    super(context, timeOutFactory);
  }

  /**
   * Synchronized so concurrent callers reach getService one at a time. Every public call fetches
   * the service through here, so a RemoteException from the lookup reaches the caller.
   */
  private synchronized ICertInstallerService getRemoteService() throws RemoteException {
    return getService(ICertInstallerService.class);
  }

  /**
   * Gets the information of a specified CA certificate by its alias.
   *
   * @param alias      The alias of the certificate.
   * @param storeValue The certificate store to check which can be KeyStore or TrustedStore
   * @return the byte array of the certificate as returned by the service.
   */
  public byte[] getCaCertificateInfo(final String alias, final String storeValue) throws RemoteException {
    // The service's bytes are returned as given. RemoteCertificateStore treats null as "not
    // installed in that store".
    return getRemoteService().getCACertificateInfo(alias, storeValue);
  }

  /**
   * Get a list of certificate aliases for CA certificates.
   *
   * @param storeValue The certificate store to check which can be KeyStore or TrustedStore
   * @return List of strings containing alias for CA certificates
   * @throws RemoteException if there is an error accessing the service
   */
  public List<String> getCaCertificateList(final String storeValue) throws RemoteException {
    return getRemoteService().getCACertificateList(storeValue);
  }

  /**
   * Gets the information of a specified client certificate by its alias.
   *
   * @param alias The alias of the certificate.
   * @return the byte array of the certificate as returned by the service.
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public byte[] getClientCertificateInfo2(final String alias) throws RemoteException {
    return getRemoteService().getClientCertificateInfo(alias);
  }

  /**
   * Get a list of client certificate aliases.
   *
   * @return List of strings containing alias for client certificates.
   * @throws RemoteException if there is an error accessing the service
   */
  public List<String> getClientCertificateList2() throws RemoteException {
    return getRemoteService().getClientCertificateList();
  }

  @Override
  protected ICertInstallerService getFromBinder(final IBinder service) {
    // Stub.asInterface returns the local object when the service runs in the same process, and a
    // binder proxy otherwise.
    return ICertInstallerService.Stub.asInterface(service);
  }

  /**
   * Set Android Key Store service password.
   *
   * @param password of Android Key Store service
   * @return true if password was set successfully, false otherwise
   * @throws RemoteException if there is an error accessing the service
   */
  public boolean setKeyStorePassword(final String password) throws RemoteException {
    // The password is passed to the service unchanged.
    return getRemoteService().setAndroidKeyStorePassword(password);
  }

  /**
   * Installs a CA certificate.
   *
   * @param alias            ID for the certificate to use in the key store.
   * @param certificate      Byte array of the certificate.
   * @param storeIdentifier The store to install into.
   * @return true if the request was successful
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean installCaCertificate(final String alias, final byte[] certificate,
                                      final String storeIdentifier)
      throws RemoteException {
    // storeIdentifier takes KEY_STORE or TRUSTED_STORE. Installing into both takes two calls.
    return getRemoteService().installCACertificate(alias, certificate, storeIdentifier);
  }

  /**
   * Installs CA certificates from a KeyStore file.
   *
   * @param fileBuffer Byte array of the KeyStore file.
   * @param password   Password for the KeyStore file.
   * @return true if at least one certificate was successfully installed
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean installCaCertificatesFromKeyStore(final byte[] fileBuffer, final String password,
                                                   final String alias, final String storeValue)
      throws RemoteException {
    // The service returns a count, and only a count above zero is success. For example, 2 gives
    // true, while 0 or a negative value gives false.
    return getRemoteService().installCACertificatesFromKeyStore(fileBuffer, password, alias, storeValue) > 0;
  }

  /**
   * Installs a client certificate.
   *
   * @param alias       ID for the certificate to use in the key store.
   * @param certificate Byte array of the certificate.
   * @return true if the request was successful
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean installClientCertificate2(final String alias, final byte[] certificate) throws RemoteException {
    return getRemoteService().installClientCertificate(alias, certificate);
  }

  /**
   * Installs client certificates from a KeyStore file.
   *
   * @param fileBuffer Byte array of the KeyStore file.
   * @param password   Password for the KeyStore file.
   * @return true if at least one certificate was successfully installed
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean installClientCertificatesFromKeyStore2(final byte[] fileBuffer,
                                                        final String password,
                                                        final String storeValue) throws RemoteException {
    // Same count rule as the CA import: nothing installed gives false.
    return getRemoteService().installClientCertificatesFromKeyStore(fileBuffer, password, storeValue) > 0;
  }

  /**
   * Installs private keys from a KeyStore file.
   *
   * @param fileBuffer Byte array of the KeyStore file.
   * @param password   Password for the KeyStore file.
   * @return true if at least one key was successfully installed
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean installPrivateKeysFromKeyStore2(final byte[] fileBuffer,
                                                 final String password,
                                                 final String storeValue) throws RemoteException {
    // Same count rule: true only when at least one key was imported.
    return getRemoteService().installPrivateKeysFromKeyStore(fileBuffer, password, storeValue) > 0;
  }

  /**
   * Remove a CA certificate from key store by alias.
   *
   * @param alias CA certificate alias in key store.
   * @param storeValue The certificate store to check which can be KeyStore or TrustedStore
   * @return True for success, False for failure.
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean removeCaCertificate(final String alias, final String storeValue) throws RemoteException {
    // Removes from one store per call. RemoteCertificateStore calls this once for each store.
    return getRemoteService().removeCACertificate(alias, storeValue);
  }

  /**
   * Remove a client certificate from key store by alias.
   *
   * @param alias Client certificate alias in key store.
   * @return True for success, False for failure.
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean removeClientCertificate2(final String alias) throws RemoteException {
    // The client certificate is removed separately from its private key, which needs
    // removePrivateKey2.
    return getRemoteService().removeClientCertificate(alias);
  }

  /**
   * Remove private key from key store by alias.
   *
   * @param alias Private key alias in key store.
   * @return True for success, False for failure.
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean removePrivateKey2(final String alias) throws RemoteException {
    return getRemoteService().removePrivateKey(alias);
  }

  /**
   * Resets the key store to factory default.
   *
   * @param password of Android Key Store service
   * @return the result reported by the service
   * @throws RemoteException if there is an issue communicating with the remote service
   */
  public boolean resetFactoryDefault2(final String password) throws RemoteException {
    // Affects the whole key store, not a single alias. The service's result is passed through.
    return getRemoteService().resetFactoryDefault(password);
  }

  /**
   * Unlock Android Key Store service.
   *
   * @return true if service was unlocked, false otherwise
   * @throws RemoteException if there is an error accessing the service
   */
  public boolean unlockKeyStore(final String password) throws RemoteException {
    // The password is passed to the service unchanged, and its result is returned as is.
    return getRemoteService().unlockAndroidKeyStore(password);
  }

}
