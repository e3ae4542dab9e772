/*
 * Reads and writes service settings in SettingsStorage under fixed keys, most in the SERVICE_NAME
 * group and the production flag in a separate group. Getters fall back to defaults when a value is
 * absent: false for the test switches, true for production and an empty string for text. The
 * activation URL comes from a stored override or, failing that, from the injected server map,
 * picked by the production flag.
 */
package antivirus.services;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.util2.StringUtils;

import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class ServicesStorage {

  public static final String SERVICE_NAME = "SotiServices";

  public static final SettingsKey INSTALLATION_ID_KEY = SettingsKey.of(SERVICE_NAME, "InstallationID");
  public static final SettingsKey REG_CODE_KEY = SettingsKey.of(SERVICE_NAME, "RegCode");
  public static final SettingsKey ANTIVIRUS_RETRY_KEY = SettingsKey.of(SERVICE_NAME, "AntivirusSsRetry");
  public static final SettingsKey WEBROOT_REACTIVATE_PERIOD_KEY = SettingsKey.of(SERVICE_NAME, "WebrootReactivateRetryPeriod");
  public static final SettingsKey IS_PRODUCTION_KEY = SettingsKey.of("_private", "IsProduction");

  static final SettingsKey DISABLE_ACTIVATE_TEST_KEY = SettingsKey.of(SERVICE_NAME, "DisableActivateForTest");
  static final SettingsKey DISABLE_DEACTIVATE_TEST_KEY = SettingsKey.of(SERVICE_NAME, "DisableDeactivateForTest");
  static final SettingsKey DISABLE_SAVE_CHILD_TEST_KEY = SettingsKey.of(SERVICE_NAME, "DisableSaveChildForTest");
  static final SettingsKey ACTIVATE_URL_KEY = SettingsKey.of(SERVICE_NAME, "ActivateUrl");
  static final SettingsKey PROVISIONING_SERVERS_KEY = SettingsKey.of(SERVICE_NAME, "ProvisioningServers");

  private final SettingsStorage storage;
  private final Map<String, String> servers;

  @Inject
  public ServicesStorage(SettingsStorage storage, @Named("mobicontrolservices") Map<String, String> servers) {
    this.storage = storage;
    this.servers = servers;
  }

  public String getActivateUrl() {
    // An absent value and a stored empty string both fall through to the map; for example, with
    // nothing stored and the production flag unset, the map's PRODUCTION_URL entry is returned, or
    // null if the map has no such key.
    String url = storage.getValue(ACTIVATE_URL_KEY).asString().or("");
    if (StringUtils.isEmptyOrNull(url)) {
      url = isProduction() ? servers.get("PRODUCTION_URL") : servers.get("DEBUG_URL");
    }
    return url;
  }

  public String consumeProvisioningServers() {
    // Read and then removed, so each stored value is handed out once; a second call with no new
    // setProvisioningServers in between returns an empty string.
    String servers = storage.getValue(PROVISIONING_SERVERS_KEY).asString().or("");
    storage.removeValue(PROVISIONING_SERVERS_KEY);
    return servers;
  }

  public boolean isActivateDisabledForTest() {
    return storage.getValue(DISABLE_ACTIVATE_TEST_KEY).asBoolean().or(false);
  }

  public boolean isDeactivateDisabledForTest() {
    return storage.getValue(DISABLE_DEACTIVATE_TEST_KEY).asBoolean().or(false);
  }

  public boolean isProduction() {
    // Defaults to true, so a device with no stored flag is treated as production.
    return storage.getValue(IS_PRODUCTION_KEY).asBoolean().or(true);
  }

  public boolean isSaveChildDisabledForTest() {
    return storage.getValue(DISABLE_SAVE_CHILD_TEST_KEY).asBoolean().or(false);
  }

  public void setProvisioningServers(String servers) {
    storage.setValue(PROVISIONING_SERVERS_KEY, StorageValue.fromString(servers));
  }

  public void setInstallationId(String installationId) {
    storage.setValue(INSTALLATION_ID_KEY, StorageValue.fromString(installationId));
  }

  public void setProduction(boolean production) {
    storage.setValue(IS_PRODUCTION_KEY, StorageValue.fromBoolean(production));
  }

  public void setRegCode(String regCode) {
    storage.setValue(REG_CODE_KEY, StorageValue.fromString(regCode));
  }

}
