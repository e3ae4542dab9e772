/*
 * Adjusts the SupportedApisItem value by swapping one MDM id once AFW provisioning is reported.
 * Without provisioning, or when the parent gives no value, the parent's result passes through
 * unchanged.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.galmerio.MdmStatusProbe;
import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.prefs.AfwPreferences;

public class ManagedDeviceProfileList extends SupportedApisItem {
	private final AfwPreferences provisioningStatus;

	@Inject
	public ManagedDeviceProfileList(AgentConfiguration agentConfiguration, AfwPreferences provisioningStatus,
			MdmStatusProbe mdmStatusProbe) {
		super(agentConfiguration, mdmStatusProbe);

		this.provisioningStatus = provisioningStatus;
	}

	@Override
	public Optional<SupportedApisValue> getValue() {
		Optional<SupportedApisValue> optValue = super.getValue();

		if (optValue.isPresent()) {
			SupportedApisValue value = optValue.get();
			// Once provisioned, the managed-device MDM id is reported as 1050 instead.
			if (provisioningStatus.isAfwProvisioned()) {
				// Edits the collection from getActiveMdmIds in place and returns the same
				// Optional, so that collection must be modifiable. Removing an id that is not
				// present has no effect.
				value.getActiveMdmIds().remove(Integer.toString(DeviceModel2.AFW_MANAGED_DEVICE.getMdmId()));
				value.getActiveMdmIds().add(Integer.toString(1050));
			}
		}
		return optValue;
	}
}
