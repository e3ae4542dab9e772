/*
 * Read-only view of a device: one required policy configuration, three optional alternative
 * configurations and two sets of device types.
 */
package app.policy;

import com.google.common.base.Optional;

import java.util.Set;

public interface DeviceState {

    Set<DeviceModel2> getDeviceTypes();

    ApiConfiguration getPolicyState();

    Optional<ApiConfiguration> getCompatibilityState();

    Optional<ApiConfiguration> getPendingState();

    Optional<ApiConfiguration> getOverrideState();

    Set<DeviceModel2> getSupportedTypes();
}
