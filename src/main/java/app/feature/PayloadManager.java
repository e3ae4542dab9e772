/*
 * Feature that applies or wipes payloads with reporting, with or without a bundle, and sends
 * pending status.
 */
package app.feature;

import app.util2.KeyValueStore;

public interface PayloadManager extends Feature {
  void applyWithReporting() throws FeatureException;
  void applyWithReporting(KeyValueStore bundle) throws FeatureException;
  void sendPendingInstallationStatus();
  void wipeWithReporting() throws FeatureException;
  void wipeWithReporting(KeyValueStore bundle) throws FeatureException;
}
