/*
 * Vendor certificate manager that installs and removes certificates through the LG MDM API for the
 * injected admin component. Install appends .p12 or .crt to the alias by type and treats return
 * code 1 as success. Removal uninstalls by alias, then confirms that the alias is gone from the
 * enumerated ids. Key pairs are never reported as present.
 */
package certificate;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import java.util.List;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;

@Singleton
public class LgCertificateManager implements VendorCertificateManager {
    private static final Logger LOG = LoggerFactory.getLogger(LgCertificateManager.class);

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgCertificateManager(LGMDMManager lgManager, @Admin ComponentName adminComponent) {
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean remove(String alias, boolean matchSerial) {
        // matchSerial is ignored; removal goes by alias alone.
        lgManager.uninstallCertificate(adminComponent, alias);

        List<String> idList = lgManager.enumCertificateId(adminComponent);
        // Success is judged by absence after the call, not by any return value from
        // uninstallCertificate.
        return !idList.contains(alias);
    }

    @Override
    public ApplyResult install(String alias, byte[] certData, CertificateType certType, String keyStorePasswd) {
        // For example alias "ab12" with PKCS12 is installed under the name "ab12.p12"; any other
        // type gets ".crt".
        String ext = (certType == CertificateType.PKCS12 ? ".p12" : ".crt");
        int retCode = lgManager.installCertificate(adminComponent, certData, keyStorePasswd, alias + ext);

        // The list check only logs a warning and never changes the returned result.
        if (retCode == 1 && !lgManager.enumCertificateId(adminComponent).contains(alias)) {
            LOG.warn("Installation {alias='{}'} reports successful, but list does not contain required alias", alias);
        }

        LOG.info("Result info for alias= {}: {}", alias, retCode);

        return (retCode == 1 ? ApplyResult.SUCCESS : ApplyResult.FAILURE);
    }

    @Override
    public boolean hasKeyPair(String alias) {
        return false;
    }
}
