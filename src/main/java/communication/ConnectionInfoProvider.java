/*
 * Exposes the deployment server the device is currently connected to, if any.
 */
package communication;

import com.google.common.base.Optional;

import app.accounts.DeploymentServer;

public interface ConnectionInfoProvider {

    Optional<DeploymentServer> getConnection();
}
