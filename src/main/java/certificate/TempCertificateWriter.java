package certificate;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.mxservice.ZebraMxFrameworkClientException;
import app.storage2.FilePermissionsApi;
import app.storage2.PathProvider;
import app.util2.FilePermission;
import app.util2.FileUtils2;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;
import device.control.ResetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs basic validation on certificate data and writes it to a temp file
 * in the data directory.
 */
public class TempCertificateWriter {

  private static final Logger LOG = LoggerFactory.getLogger(TempCertificateWriter.class);

  private final FilePermissionsApi filePermissions;
  private final ZebraMxFrameworkClient xmlValidator;
  private final File tempDirectory;

  @Inject
  public TempCertificateWriter(final PathProvider pathProvider, final FilePermissionsApi filePermissions,
      final ZebraMxFrameworkClient xmlValidator) {
    this.filePermissions = filePermissions;
    this.xmlValidator = xmlValidator;
    // The data directory path is read once, here; every temp certificate file is created in it.
    tempDirectory = new File(pathProvider.getDataDirectory());
  }

  /**
   * Processes the XML and validates the response.
   */
  boolean isValidXml(final String xml) throws ResetException, ZebraMxFrameworkClientException {
    // ResetException and ZebraMxFrameworkClientException from the validator reach the caller unchanged; only
    // a parsed response gives true or false.
    final String response = xmlValidator.processXML(xml);
    return ZebraXmlParser.validateResponse(response);
  }

  void logMessage(final String message) {
    FileUtils2.deletePath(message);
  }

  /**
   * Validate the certificate by verifying that it is a Certificate Authority certificate.
   */
  boolean isValidCertificate(final byte[] certificate) {
    return CertificateUtils.isCertificateAuthority(CertificateUtils.parseCertificate(certificate));
  }

  /**
   * Writes certificate to a temp file in the data directory.
   *
   * @param certificate Raw certificate data
   * @throws IOException When certificate cannot be written
   */
  String writeTempCertificate(final byte[] certificate, final String certificateType) throws IOException {
    // certificateType becomes the file-name suffix, so it must carry its own dot. A null suffix
    // gives ".tmp". The prefix "cert" meets the three-character minimum that createTempFile
    // enforces.
    final File tempCertFile = File.createTempFile("cert", certificateType, tempDirectory);

    // The stream is closed even if write throws. The file stays on disk in that case.
    try (OutputStream outputStream = new FileOutputStream(tempCertFile)) {
      outputStream.write(certificate);
    }

    // A failed permission change is only logged, and the path is still returned.
    if (!filePermissions.applyPermission(tempCertFile, FilePermission.RWU_RWG_RO)) {
      LOG.warn("could not set permissions for {}", tempCertFile);
    }

    // The canonical path resolves relative parts and links, and can itself throw IOException.
    return tempCertFile.getCanonicalPath();
  }
}
