package app.policy;

import com.google.common.base.Optional;

import app.version.SyveTroAppInfo;

/**
 * The version of the enterprise MDM plugin installed on the device, absent when there is none
 * (EnterpriseInfoProvider asks the installed plugin, EmptyPluginInfoProvider has none).
 */
public interface EnterpriseInfo {
    Optional<SyveTroAppInfo> getInfo();
}
