/*
 * Reports the trimmed value of TelephonyInfo.getMnc under IMSINumber. add leaves the key out while
 * airplane mode is on, but getValue returns a present Optional regardless of airplane mode.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class ImsiNumberSnapshotItem extends SnapshotItem implements NamedValueProvider<String> {
	private final TelephonyInfo telephonyInfo;
	private final AirplaneModeChecker policy;

	@Inject
	public ImsiNumberSnapshotItem(TelephonyInfo telephonyInfo, AirplaneModeChecker policy) {
		this.telephonyInfo = telephonyInfo;
		this.policy = policy;
	}

	private String readImsi() {
		String imsi = telephonyInfo.getMnc();
		// A null or empty result is replaced with "", so trim never sees null and readImsi never
		// returns null.
		imsi = StringUtils.isEmpty(imsi) ? "" : imsi;
		return imsi.trim();
	}

	@Override
	public void add(KeyValueStore items) {
		if (!policy.isAirplaneModeOn()) {
			items.putString(getName(), readImsi());
		}
	}

	@Override
	public String getName() {
		return "IMSINumber";
	}

	@Override
	public Optional<String> getValue() {
		return Optional.of(readImsi());
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
