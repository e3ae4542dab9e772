/*
 * Builds antivirus requests from the device configuration, device identity and stored settings,
 * hands them to the webservice client and returns the client's optional response unchanged.
 * buildRequest gathers the common fields, and the credentials variant adds tokens on top of them.
 * The service also keeps a retry period in settings storage, where keyForType picks the setting
 * for a request type; for an unknown type the retry methods do nothing or return 0.
 */
package antivirus.services;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;
import net.quaritor.mobicontrol.webserviceclient.WebserviceClient;
import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent2.PhoneIdentifiers;

/**
 * Service for handling antivirus requests to the remote services.
 */
public class AntivirusService {
  private static final Logger log = LoggerFactory.getLogger(AntivirusService.class);

  public static final int TYPE_SCAN = 1;
  public static final int TYPE_UPDATE = 2;
  /**
   * Fallback for getDefaultRetryPeriod when no reactivate period is stored.
   */
  static final int DEFAULT_RETRY_PERIOD = 90000;

  private final WebserviceClient client;
  private final DeviceConfigurationModel deviceConfig;
  private final PhoneIdentifiers identity;
  private final SettingsStorage storage;

  /**
   * TYPE_SCAN and TYPE_UPDATE map to the same key, so saving or clearing the retry period for one
   * also changes it for the other; any other type gives absent.
   */
  private static Optional<SettingsKey> keyForType(int type) {
    Optional<SettingsKey> absent = Optional.absent();
    switch (type) {
      case TYPE_SCAN:
      case TYPE_UPDATE:
        return Optional.of(ServicesStorage.ANTIVIRUS_RETRY_KEY);
      default: return absent;
    }
  }

  @Inject
  public AntivirusService(
      WebserviceClient client,
      DeviceConfigurationModel deviceConfig,
      PhoneIdentifiers identity,
      SettingsStorage storage) {
    this.client = client;
    this.deviceConfig = deviceConfig;
    this.identity = identity;
    this.storage = storage;
  }

  /**
   * Contact the remote services for antivirus request
   *
   * @param type {@link #TYPE_SCAN} or {@link #TYPE_UPDATE}
   * @return antivirus request response
   */
  public Optional<? extends SsAntivirusResponse> checkAntivirus(int type) {
    log.debug("Contacting Acme Cloud");
    // The request built here gets no tokens, so both stay null.
    return client.requestAntivirus(buildRequest(type));
  }

  public void clearRetryPeriod(int requestType) {
    Optional<SettingsKey> nextCheckKey = keyForType(requestType);
    if (nextCheckKey.isPresent()) {
      storage.removeValue(nextCheckKey.get());
    }
  }

  public Optional<? extends SsAntivirusResponse> checkAntivirusWithCredentials(int type,
      Optional<String> primaryToken,
      Optional<String> secondaryToken) {
    log.debug("Contacting Acme Cloud");
    AntivirusRequest attributes = buildRequest(type);
    // Tokens are copied only when present; an absent token leaves the field null.
    if (primaryToken.isPresent()) {
      attributes.setPrimaryToken(primaryToken.get());
    }
    if (secondaryToken.isPresent()) {
      attributes.setSecondaryToken(secondaryToken.get());
    }
    return client.requestAntivirusWithCredentials(attributes);
  }

  protected AntivirusRequest buildRequest(int type) {
    log.debug("Preparing parameters");
    AntivirusRequest attributes = new AntivirusRequest(type);
    attributes.setAgentVersion(deviceConfig.getAgentVersion());
    attributes.setDeviceId(identity.getDeviceId());
    // A missing reg code or installation ID is sent as an empty string instead of null.
    attributes.setRegCode(storage.getValue(ServicesStorage.REG_CODE_KEY).asString().or(""));
    attributes.setInstallationId(storage.getValue(ServicesStorage.INSTALLATION_ID_KEY).asString().or(""));
    return attributes;
  }

  public int getDefaultRetryPeriod() {
    return storage.getValue(ServicesStorage.WEBROOT_REACTIVATE_PERIOD_KEY).asInteger().or(DEFAULT_RETRY_PERIOD);
  }

  public int getRetryPeriod(int type) {
    Optional<SettingsKey> nextCheckKey = keyForType(type);
    // Returns 0 both for an unknown type and when nothing has been saved; for example
    // getRetryPeriod(3) gives 0 without reading storage.
    return nextCheckKey.isPresent() ? storage.getValue(nextCheckKey.get()).asInteger().or(0) : 0;
  }

  public void saveRetryPeriod(int type, int period) {
    Optional<SettingsKey> nextCheckKey = keyForType(type);
    if (nextCheckKey.isPresent()) {
      storage.setValue(nextCheckKey.get(), StorageValue.fromInt(period));
    }

  }
}
