/*
 * Supplies the communication layer's connection settings by combining the settings storage with
 * several collaborators. It provides timing values with fixed defaults, a signing key only when
 * signing is switched on, and a proxy taken from stored settings first and device settings second.
 * It also decides whether connecting is allowed and gives the ordered list of servers to try. Each
 * getter reads its sources again on every call, with no cached state, so a change in storage takes
 * effect on the next call.
 */
package app.accounts;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.kickoff.EnrollmentStatus;

import app.util2.ValueLookup;

import app.agent.EnrollmentManager;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import communication.ConnectionInfoProvider;

import comm.messages.CommConstants;

import proxy2.ProxyResolver;
import proxy2.ProxySettings;

import terms.conditions.EnrollmentTcState;
import terms.conditions.TcStorage;

import connectivity.ConnectivityChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommConfig implements net.quaritor.comm.CommConfig {

  /**
   * Used when the RetryDelay setting yields no integer: 30000 ms.
   */
  public static final int DEFAULT_RETRY_DELAY_MS = 30000;
  private static final Logger LOG = LoggerFactory.getLogger(CommConfig.class);
  private static final SettingsKey PULSE_KEY = SettingsKey.forSectionAndKey("_private", "Pulse");
  /**
   * Fallback of 300000 for getRetryInterval when the Pulse setting yields no integer.
   */
  private static final int DEFAULT_PULSE_INTERVAL = 300000;
  public static final SettingsKey RETRY_DELAY_KEY = SettingsKey.forSectionAndKey("Comm", "RetryDelay");
  private static final SettingsKey DISABLE_RECONNECT_KEY = SettingsKey.forSectionAndKey("_private", "disableReconnect");
  private final SettingsStorage storage;
  private final DeployServerManager deployServers;
  private final ValueLookup deviceState;
  private final TcStorage enrollmentState;
  private final ConnectivityChecker connectivity;
  private final ProxyResolver proxyProvider;
  private final EnrollmentManager networkPolicy;
  private final ConnectionInfoProvider lastServerProvider;

  @Inject
  public CommConfig(SettingsStorage storage, DeployServerManager deployServers, ValueLookup deviceState,
      TcStorage enrollmentState, ConnectivityChecker connectivity, ProxyResolver proxyProvider,
      EnrollmentManager networkPolicy, ConnectionInfoProvider lastServerProvider) {

    this.storage = storage;
    this.deployServers = deployServers;
    this.deviceState = deviceState;
    this.enrollmentState = enrollmentState;
    this.connectivity = connectivity;
    this.proxyProvider = proxyProvider;
    this.networkPolicy = networkPolicy;
    this.lastServerProvider = lastServerProvider;
  }


  @Override
  public int getConnectTimeout() {
    // The value comes from the RetryDelay setting. With no integer stored, the result is 30000.
    return this.storage.getValue(RETRY_DELAY_KEY).asInteger().or(DEFAULT_RETRY_DELAY_MS);
  }

  @Override
  public String getServiceName() {
    // Signing is on only when the sign-key-id flag reads true. A missing flag counts as false, and
    // the method returns null.
    if (this.storage.getValue(CommConstants.SIGN_KEY_ID_SETTING).asBoolean().or(Boolean.FALSE)) {
      String signKey = this.storage.getValue(CommConstants.SIGN_KEY_SETTING).asString().orNull();
      // A null value, an empty string, or a value made of exactly two double-quote characters all
      // count as no key. The result is then null, so signing stays off.
      if (signKey != null && !signKey.isEmpty() && !"\"\"".equals(signKey)) {
        return signKey;
      }
      LOG.debug("COMM messages signing feature is OFF due to SignKey = [{}]", signKey);
      return null;
    }
    LOG.debug("COMM messages signing feature is OFF");
    return null;
  }

  @Override
  public ProxySettings createHandler(DeploymentServer server) {
    // The stored proxy is preferred over the device proxy. Each is used only when this server's
    // host is not on that proxy's exclusion list.
    Optional<ProxySettings> settingsProxy = this.proxyProvider.resolveSettingsProxy();
    if (settingsProxy.isPresent() && !settingsProxy.get().isHostExcluded(server.getHost())) {
      LOG.debug("Connecting with proxy from Agent Database");
      return settingsProxy.get();
    }
    Optional<ProxySettings> deviceProxy = this.proxyProvider.resolveProxy();
    if (deviceProxy.isPresent() && !deviceProxy.get().isHostExcluded(server.getHost())) {
      LOG.debug("Connecting with proxy from Device");
      return deviceProxy.get();
    }
    // Null means connect directly, because neither proxy exists or each one excludes this host.
    return null;
  }

  @Override
  public boolean isEnabled() {
    // The disableReconnect flag overrides every other check. When it is absent it counts as false.
    if (this.storage.getValue(DISABLE_RECONNECT_KEY).asBoolean().or(Boolean.FALSE)) {
      return false;
    }
    // Otherwise connecting needs available connectivity and an agent state other than a rejected
    // first-enrollment terms acceptance.
    return this.connectivity.isAvailable()
        && this.enrollmentState.getAgentState() != EnrollmentTcState.FIRST_ENROLLMENT_TC_REJECTED;
  }

  @Override
  public int getRetryInterval() {
    return this.storage.getValue(PULSE_KEY).asInteger().or(DEFAULT_PULSE_INTERVAL);
  }

  @Override
  public ServerList getConfig() {
    // Until network policy is configured, only the single default server is returned and stored
    // deployment servers are ignored.
    if (!this.networkPolicy.isConfigured()) {
      return this.deployServers.getDefaultServers();
    } else {
      ServerList servers = this.deployServers.getAllServers();
      // Only a device that is not yet enrolled gets this reordering. An enrolled device keeps the
      // getAllServers order: shuffled primaries within each priority, then any backup.
      if (!EnrollmentStatus.isEnrolled(this.deviceState)) {
        // Put the last connected server first when it is still in the list
        Optional<DeploymentServer> lastServer = this.lastServerProvider.getConnection();
        // The contains check skips a last server that is no longer in the list. sortedWithFirst
        // returns a new list in which the other servers keep their relative order.
        if (lastServer.isPresent() && servers.contains(lastServer.get())) {
          servers = servers.sortedWithFirst(lastServer.get());
        }
      }

      return servers;
    }
  }
}
