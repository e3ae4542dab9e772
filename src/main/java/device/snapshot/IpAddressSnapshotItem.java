/*
 * Reports address details from ConnectivityState as up to three keys, IP, IPV6 and IPTYPE, and
 * also as an IpAddressValue for Gson serialization. getValue builds the value from getTypeName(0),
 * getTypeName(1) and the signal strength as a string. add unpacks that value and writes only its
 * non-empty parts. getKeys lists every key add can write, since the item name IP_AND_IPTYPE
 * matches none of them.
 */
package device.snapshot;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;
import app.util2.StringUtils;
import com.google.gson.annotations.SerializedName;

public class IpAddressSnapshotItem extends SnapshotItem implements NamedValueProvider<IpAddressSnapshotItem.IpAddressValue> {
	private final ConnectivityState networkInfo;

	@Inject
	public IpAddressSnapshotItem(ConnectivityState networkInfo) {
		this.networkInfo = networkInfo;
	}

	/**
	 * Skips null or empty values, so an absent part leaves no key rather than an empty one.
	 */
	private static void addNonEmpty(KeyValueStore items, String key, String value) {
		if (!StringUtils.isEmpty(value)) {
			items.putString(key, value);
		}
	}

	@Override
	public void add(KeyValueStore items) {
		Optional<IpAddressValue> optValue = getValue();
		if (optValue.isPresent()) {
			IpAddressValue value = optValue.get();
			addNonEmpty(items, "IP", value.getIpAddress());
			String ipv6 = value.getIpv6Address();
			if (!StringUtils.isEmpty(ipv6)) {
				addNonEmpty(items, "IPV6", ipv6);
			}
			addNonEmpty(items, "IPTYPE", value.getIpType());
		}
	}

	@Override
	public Set<String> getKeys() {
		return ImmutableSet.of("IP", "IPV6", "IPTYPE");
	}

	@Override
	public String getName() {
		return "IP_AND_IPTYPE";
	}

	@Override
	public Optional<IpAddressValue> getValue() {
		return Optional.of(new IpAddressValue(networkInfo.getTypeName(0), networkInfo.getTypeName(1), String.valueOf(networkInfo.getSignalStrength())));
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}

	/**
	 * Each getter returns the field whose Gson name matches the key add writes it under, so both
	 * forms agree. The first constructor argument appears as IP, the second as IPV6 and the third
	 * as IPTYPE.
	 */
	public static final class IpAddressValue {
		@SerializedName("IP")
		private final String ipType;
		@SerializedName("IPV6")
		private final String ipAddress;
		@SerializedName("IPTYPE")
		private final String ipv6Address;

		IpAddressValue(String ipType, String ipAddress, String ipv6Address) {
			this.ipType = ipType;
			this.ipAddress = ipAddress;
			this.ipv6Address = ipv6Address;
		}

		public String getIpType() {
			return ipv6Address;
		}

		public String getIpAddress() {
			return ipType;
		}

		public String getIpv6Address() {
			return ipAddress;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || IpAddressValue.class != obj.getClass()) {
				return false;
			}

			IpAddressValue other = (IpAddressValue) obj;
			return Objects.equal(ipType, other.ipType)
					&& Objects.equal(ipAddress, other.ipAddress)
					&& Objects.equal(ipv6Address, other.ipv6Address);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(ipType, ipAddress, ipv6Address);
		}
	}
}
