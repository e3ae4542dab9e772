/*
 * Reports the injected set of provisioning types in two forms. add writes their codes as a
 * comma-separated string under FeatureList. getValue wraps them in a FeatureListValue whose code
 * set serializes through Gson as AgentFeatures. The set is injected once and read on each call, so
 * both forms come from the same set.
 */
package device.snapshot;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import app.agent.ProvisioningType;
import app.util2.KeyValueStore;
import com.google.gson.annotations.SerializedName;

public class FeatureListSnapshotItem extends SnapshotItem implements NamedValueProvider<FeatureListSnapshotItem.FeatureListValue> {
	private static final String NAME = "FeatureList";
	private static final char SEPARATOR = ',';

	private final Set<ProvisioningType> features;

	@Inject
	public FeatureListSnapshotItem(Set<ProvisioningType> provisioningTypes) {
		this.features = provisioningTypes;
	}

	/**
	 * Drops the last character, which add guarantees is a separator. An empty builder, from an
	 * empty feature set, is left as is, so the stored value is the empty string.
	 */
	private static void removeTrailingSeparator(StringBuilder builder) {
		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
	}

	@Override
	public void add(KeyValueStore items) {
		StringBuilder builder = new StringBuilder();
		// Codes follow the set's iteration order. For codes 1 and 3 the builder holds "1,3,"
		// before trimming and "1,3" after.
		for (ProvisioningType feature : features) {
			builder.append(feature.getCode())
					.append(SEPARATOR);
		}
		removeTrailingSeparator(builder);
		items.putString(NAME, builder.toString());
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Optional<FeatureListValue> getValue() {
		return Optional.of(new FeatureListValue(features));
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}

	/**
	 * Equality and hashing use only the set of codes, so two values built from the same features
	 * compare equal whatever their order, and duplicate codes collapse.
	 */
	public static final class FeatureListValue {
		@SerializedName("AgentFeatures")
		private final Set<Integer> featureCodes = new HashSet<>(ProvisioningType.values().length);

		FeatureListValue(Set<ProvisioningType> features) {
			for (ProvisioningType feature : features) {
				featureCodes.add(feature.getCode());
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || FeatureListValue.class != obj.getClass()) {
				return false;
			}

			FeatureListValue other = (FeatureListValue) obj;
			return Objects.equal(featureCodes, other.featureCodes);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(featureCodes);
		}
	}
}
