/*
 * Grants this app's own package the certificate-install delegation scope once Android Enterprise
 * provisioning has finished. The class hands every injected collaborator to the certificate admin
 * policy base class and adds only a message bus subscription. When the provisioning-complete
 * message arrives, it reads the stored provision stage. Only if that stage equals the completed
 * stage does it ask DevicePolicyManager to delegate the cert-install scope from the admin
 * component to this package.
 */
package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

import java.util.Collections;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

@Subscriber
public class AfwCertInstallerDelegation extends CertificateAdminPolicy {

  private static final Logger LOG = LoggerFactory.getLogger(AfwCertInstallerDelegation.class);
  /**
   * Kept here because the subclass reads the provision stage itself; the same instance also goes
   * to the superclass.
   */
  private final AfwPreferences provisioningState;

  @Inject
  public AfwCertInstallerDelegation(@Admin final ComponentName adminName,
                                    final DevicePolicyManager devicePolicyManager,
                                    final CertificateInstaller certificateInstaller,
                                    final CertificateRepository2 certificateRepository,
                                    final CertificateStore2 certificateLookup,
                                    final PkcsKeyExtractor keyManagementPolicy,
                                    final UserManager userManager, final Context context,
                                    final AfwPreferences provisioningState) {

    super(adminName, devicePolicyManager, certificateInstaller, certificateRepository, certificateLookup,
      keyManagementPolicy, userManager, context, provisioningState);
    this.provisioningState = provisioningState;
  }


  /**
   * Runs when the bus delivers the message. setDelegatedScopes sets the package's whole scope
   * list, so any other scope this admin had delegated to the package is replaced by this single
   * one.
   */
  @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"))
  @Override
  public void onProvisionComplete() {
    if ((provisioningState.getProvisionStage() == ProvisionStage.COMPLETED_PROVISION.getStage())) {
      LOG.debug("Set agent as certificate installer");
      getDevicePolicyManager().setDelegatedScopes(getAdminComponent(), getContext().getPackageName(),
          Collections.singletonList("delegation-cert-install"));
    }
  }
}
