/*
 * Reads and writes connection values in the settings storage: reconnect pulse, retry delay, TLS
 * flag, reconnect switch, connected host name and the last connect and disconnect times. Each
 * getter falls back to a fixed default when its key holds no value. loadFrom imports TLS and pulse
 * values from a key-value source, and the pulse passes through scaleRetryDelay before it is
 * stored.
 */
package app.accounts;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class ConnectionSettings2 {
    static final int DEFAULT_PULSE_MS = 300000;
    static final int DEFAULT_RETRY_DELAY_MS = 30000;
    private static final SettingsKey LAST_CONNECTED_KEY = SettingsKey.forSectionAndKey("Device", "lastConnectedTime");
    private static final SettingsKey LAST_DISCONNECTED_KEY = SettingsKey.forSectionAndKey("Device", "lastDisconnectedTime");
    protected static final SettingsKey TLS_KEY = SettingsKey.forSectionAndKey("Comm", "TLS");
    protected static final SettingsKey CONNECTED_HOST_KEY = SettingsKey.forSectionAndKey("Comm", "connectedServerHostName");
    static final SettingsKey DISABLE_RECONNECT_KEY = SettingsKey.forSectionAndKey("_private", "disableReconnect");
    protected static final SettingsKey PULSE_KEY = SettingsKey.forSectionAndKey("_private", "Pulse");
    static final SettingsKey RETRY_DELAY_KEY = SettingsKey.forSectionAndKey("Comm", "RetryDelay");
    /**
     * Factor applied by scaleRetryDelay, so 100000 becomes 120000.
     */
    private static final double BACKOFF_MULTIPLIER = 1.2D;
    /**
     * Lower bound on the result of scaleRetryDelay.
     */
    private static final int MIN_RETRY_DELAY_MS = 60000;
    private final SettingsStorage storage;

    @Inject
    public ConnectionSettings2(SettingsStorage storage) {
      this.storage = storage;
    }

    /**
     * Removes only the four tunable keys. The host name and the connect and disconnect times are
     * kept.
     */
    public void clearKeys() {
      this.storage.deleteKey(PULSE_KEY);
      this.storage.deleteKey(TLS_KEY);
      this.storage.deleteKey(RETRY_DELAY_KEY);
      this.storage.deleteKey(DISABLE_RECONNECT_KEY);
    }

    public String getConnectedHostName() {
      return this.storage.getValue(CONNECTED_HOST_KEY).asString().or("");
    }

    public long getLastConnectedTime() {
      return this.storage.getValue(LAST_CONNECTED_KEY).asLong().or(0L);
    }

    public long getLastDisconnectedTime() {
      // -1 marks that no disconnect time is stored, while the connected time falls back to 0.
      // After clearLastDisconnectedTime this getter returns -1 again.
      return this.storage.getValue(LAST_DISCONNECTED_KEY).asLong().or(-1L);
    }

    public int getPulseInterval() {
      return this.storage.getValue(PULSE_KEY).asInteger().or(DEFAULT_PULSE_MS);
    }

    public int getRetryDelay() {
      return this.storage.getValue(RETRY_DELAY_KEY).asInteger().or(DEFAULT_RETRY_DELAY_MS);
    }

    public boolean isReconnectDisabled() {
      return this.storage.getValue(DISABLE_RECONNECT_KEY).asBoolean().or(Boolean.FALSE);
    }

    public boolean isTlsEnabled() {
      // TLS counts as on unless a value turning it off is stored.
      return this.storage.getValue(TLS_KEY).asBoolean().or(Boolean.TRUE);
    }

    public void clearLastDisconnectedTime() {
      this.storage.deleteKey(LAST_DISCONNECTED_KEY);
    }

    /**
     * Only values present in the source are applied. A value absent from the source leaves its
     * stored value untouched.
     */
    public void loadFrom(KeyValueStore source) {
      // The source entry is looked up by the key's group name, not by section and key.
      String tls = source.getString(TLS_KEY.getGroup());
      if (tls != null) {
        // Only the exact string "1" enables TLS. Any other present value, for example "true",
        // stores false.
        this.setTlsEnabled("1".equals(tls));
      }

      Integer pulse = source.findInt(PULSE_KEY.getGroup());
      if (pulse != null) {
        // The pulse is scaled before it is stored. For example, 40000 becomes 48000 and is then
        // raised to the 60000 floor.
        this.setPulseInterval(this.scaleRetryDelay(pulse));
      }
    }

    public void setConnectedHostName(String serverName) {
      this.storage.setValue(CONNECTED_HOST_KEY, StorageValue.of(serverName));
    }

    public void setReconnectDisabled(boolean DisableReconnect) {
      this.storage.setValue(DISABLE_RECONNECT_KEY, StorageValue.of(DisableReconnect));
    }

    public void setTlsEnabled(boolean isEnabled) {
      this.storage.setValue(TLS_KEY, StorageValue.of(isEnabled));
    }

    public void setLastConnectedTime(long lastConnectedTime) {
      this.storage.setValue(LAST_CONNECTED_KEY, StorageValue.of(lastConnectedTime));
    }

    public void setLastDisconnectedTime(long lastDisconnectedTime) {
      this.storage.setValue(LAST_DISCONNECTED_KEY, StorageValue.of(lastDisconnectedTime));
    }

    public void setPulseInterval(int pulseInterval) {
      this.storage.setValue(PULSE_KEY, StorageValue.of(pulseInterval));
    }

    public int scaleRetryDelay(int retryDelay) {
      // Multiplies by 1.2, truncates to int and clamps the result to at least 60000. For example,
      // 30000 gives 60000 and 200000 gives 240000.
      return Math.max((int)((double)retryDelay * BACKOFF_MULTIPLIER), MIN_RETRY_DELAY_MS);
    }
}
