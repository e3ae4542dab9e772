/*
 * Extends ServicesStorage so that writes of the installation ID and registration code also go to
 * the COPE service when COPE is enabled in preferences. Each overridden setter first stores the
 * value through the parent and only then calls persist. The other setters are inherited unchanged
 * and are not passed on.
 */
package antivirus.services;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.cope.CopeService;
import app.prefs.AfwPreferences;

public class PersistingServicesStorage extends ServicesStorage {

  private static final Logger log = LoggerFactory.getLogger(PersistingServicesStorage.class);

  private final CopeService storage4;
  private final AfwPreferences settings;


  @Inject
  public PersistingServicesStorage(
      SettingsStorage storage,
      @Named("mobicontrolservices") Map<String, String> serversMap,
      CopeService storage4,
      AfwPreferences settings) {
    super(storage, serversMap);

    this.storage4 = storage4;
    this.settings = settings;
  }

  // Mirrors the stored value to the COPE service when enabled.
  private void persist(SettingsKey storageKey, String val) {
    if (settings.isCopeEnabled()) {
      log.debug("storageKey: {}", storageKey);
      // Passes the key's name and group separately along with the raw value; the boolean this call
      // returns is ignored.
      storage4.isSettingValid(storageKey.getName(), storageKey.getGroup(), val);
    }
  }

  @Override
  public void setInstallationId(String installationId) {
    super.setInstallationId(installationId);
    persist(INSTALLATION_ID_KEY, installationId);
  }

  @Override
  public void setRegCode(String regCode) {
    super.setRegCode(regCode);
    persist(REG_CODE_KEY, regCode);
  }
}
