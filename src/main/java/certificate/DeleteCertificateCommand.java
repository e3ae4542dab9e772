package certificate;

import com.google.inject.Inject;

import app.certificate.ClientCertificateManager;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command that deletes a certificate identified by its issuer and serial number.
 */
public class DeleteCertificateCommand implements CommandRunner {

  public static final String COMMAND_NAME = "certdelete";
  private static final Logger LOG = LoggerFactory.getLogger(DeleteCertificateCommand.class);

  private final CertificateRepository3 certificateStore;
  private final ClientCertificateManager policyChecker;

  CertificateRequestFactory argumentParser;

  @Inject
  DeleteCertificateCommand(final CertificateRepository3 certificateStore,
                           final ClientCertificateManager policyChecker,
                           final CertificateRequestFactory argumentParser
  ) {
    this.certificateStore = certificateStore;
    this.policyChecker = policyChecker;
    this.argumentParser = argumentParser;
  }

  @Override
  public ScriptResult execute (String[] args) {
    int numArgs = args.length;
    LOG.debug ("DeleteCertificateCommand {}", numArgs);
    // Every argument goes to the parameter provider; the count is only logged.
    final CertificatePayload request = argumentParser.createRequestFromStrings(args);

    // Issuer and serial number are both required. A null or empty one fails before any removal is
    // tried.
    if (StringUtils.isEmpty(request.getIssuer()) || StringUtils.isEmpty(request.getSerialNumber())) {
      LOG.error("{} command expects two parameters: -issuer <issuer CN> -sn <serial number>", COMMAND_NAME);
      return ScriptResult.FAILED;
    }

    final boolean deleted = policyChecker.removeCertificate(request);
    // isInstallable removes the certificate from the certificate store and tells whether it did.
    if (!deleted && !certificateStore.isInstallable(request)) {
      return ScriptResult.FAILED;
    }

    // OK is returned when either removal succeeded. FAILED comes from the argument check above
    // or when neither removal succeeded.
    return ScriptResult.OK;
  }
}
