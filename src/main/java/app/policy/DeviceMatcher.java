/*
 * Holds a fixed set of criteria and tests an ApiConfiguration against them in matches(), which
 * ANDs ten checks and stops at the first one that fails. Instances come from the nested Builder or
 * from the copy constructor. Both hand over the set objects themselves, so a matcher and its
 * source share the same sets. The getters wrap some sets read-only and return others as stored.
 */
package app.policy;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_COPE_MANAGED_PROFILE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_PROFILE;

/**
 * Decides whether an {@link ApiConfiguration} matches a set of criteria. Criteria
 * left empty or zero match any configuration.
 */
public class DeviceMatcher {
    /**
     * Vendors allowed; an empty set accepts any vendor.
     */
    protected final Set<Vendor2> vendors;
    /**
     * At least one of these must be an active MDM; matchesOwnership also checks this set for the
     * five AFW modes.
     */
    protected final Set<DeviceModel2> requiredTypes;
    /**
     * At least one of these must be active or dormant; an empty set skips the check.
     */
    protected final Set<DeviceModel2> matchTypes;
    /**
     * When true, the configuration must report isSigned().
     */
    protected final boolean requireCompliant;
    /**
     * When true, either isSigned() or isVendorSpecific() must hold.
     */
    protected final boolean requireManaged;
    /**
     * Lets matchesOwnership pass when any of these types is among the active MDMs.
     */
    protected final Set<DeviceModel2> intersectTypes;
    /**
     * When true, the configuration must report isSamsungLegacy().
     */
    protected final boolean requireTrusted;
    protected final int maxVersion;
    protected final int minVersion;
    /**
     * When non-empty, the configuration must report a model, and that model must be in this set.
     */
    protected final Set<DeviceModel> deviceModels;
    protected final int limit;

    public DeviceMatcher(Set<Vendor2> vendors, Set<DeviceModel2> requiredTypes, Set<DeviceModel2> matchTypes, boolean requireCompliant, boolean requireManaged, Set<DeviceModel2> intersectTypes, boolean requireTrusted, int maxVersion, int minVersion, Set<DeviceModel> deviceModels, int limit) {
        this.vendors = vendors;
        this.requiredTypes = requiredTypes;
        this.matchTypes = matchTypes;
        this.requireCompliant = requireCompliant;
        this.requireManaged = requireManaged;
        this.intersectTypes = intersectTypes;
        this.requireTrusted = requireTrusted;
        this.maxVersion = maxVersion;
        this.minVersion = minVersion;
        this.deviceModels = deviceModels;
        this.limit = limit;
    }

    private boolean matchesManaged(ApiConfiguration deviceState) {
        return !requireManaged || deviceState.isSigned() || deviceState.isVendorSpecific();
    }

    private boolean matchesAnyType(ApiConfiguration deviceState) {
        return matchTypes.isEmpty() ||
                deviceState.containsAnyActiveMdm(matchTypes)
                || deviceState.containsAnyDormant(matchTypes);
    }

    private boolean matchesOwnership(ApiConfiguration deviceState) {
        // True when any of the five AFW management modes is active.
        final boolean samsung = deviceState.containsAnyActive(
                AFW_MANAGED_PROFILE, AFW_MANAGED_DEVICE,
                AFW_COPE_MANAGED_PROFILE, AFW_COPE_MANAGED_DEVICE,
                DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
        // True when requiredTypes names one of those five modes, or when intersectTypes shares at
        // least one member with the active MDMs.
        final boolean required = requiredTypes.contains(AFW_MANAGED_PROFILE) ||
                requiredTypes.contains(AFW_MANAGED_DEVICE)
                || requiredTypes.contains(AFW_COPE_MANAGED_PROFILE) || requiredTypes.contains(AFW_COPE_MANAGED_DEVICE)
                || requiredTypes.contains(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE) || !
                Sets.intersection(getIntersectTypes(), deviceState.getActiveMdms()).isEmpty();

        // Reduces to !samsung || required. A configuration with no AFW mode active always passes
        // this check. One with AFW_MANAGED_DEVICE active passes only if required is true, for
        // example when requiredTypes contains AFW_MANAGED_PROFILE.
        return samsung && required || !samsung;
    }

    private boolean matchesRequiredTypes(ApiConfiguration deviceState) {
        return requiredTypes.isEmpty() || deviceState.containsAnyActiveMdm(requiredTypes);
    }

    private boolean matchesDeviceModel(ApiConfiguration deviceState) {
        // An absent model fails whenever deviceModels is non-empty; && binds tighter than ||, so
        // the isPresent() test guards get().
        return deviceModels.isEmpty() ||
                deviceState.getModel()
                        .isPresent() &&
                        deviceModels.contains(deviceState.getModel()
                                .get());
    }

    private boolean matchesCompliance(ApiConfiguration deviceState) {
        return !requireCompliant || deviceState.isSigned();
    }

    private boolean matchesTrust(ApiConfiguration deviceState) {
        return !requireTrusted || deviceState.isSamsungLegacy();
    }

    private boolean matchesVendor(ApiConfiguration deviceState) {
        return vendors.isEmpty() || vendors.contains(deviceState.getVendor());
    }

    public Set<DeviceModel2> getMatchTypes() {
        // A read-only view of the live set, so later changes to the backing set still show through
        // it.
        return Collections.unmodifiableSet(matchTypes);
    }

    public Set<DeviceModel2> getIntersectTypes() {
        // Returned as stored, with no read-only wrapper, unlike getMatchTypes and
        // getRequiredTypes.
        return intersectTypes;
    }

    public Set<DeviceModel> getDeviceModels() {
        return deviceModels;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public Set<DeviceModel2> getRequiredTypes() {
        return Collections.unmodifiableSet(requiredTypes);
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getLimit() {
        return limit;
    }

    public Set<Vendor2> getVendors() {
        return vendors;
    }

    /**
     * The checks short-circuit left to right: all ten must pass, and the first failure skips the
     * rest.
     */
    public boolean matches(final ApiConfiguration deviceState) {
        return
                matchesMaxVersion(deviceState) &&
                        matchesMinVersion(deviceState) &&
                        matchesVendor(deviceState) &&
                        matchesRequiredTypes(deviceState) &&
                        matchesAnyType(deviceState) &&
                        matchesCompliance(deviceState) &&
                        matchesManaged(deviceState) &&
                        matchesDeviceModel(deviceState) &&
                        matchesTrust(deviceState) &&
                        matchesOwnership(deviceState);
    }

    public boolean matchesMinVersion(final ApiConfiguration deviceState) {
        return minVersion == 0 || minVersion >= deviceState.getPlatformVersion();
    }

    public boolean matchesMaxVersion(final ApiConfiguration deviceState) {
        return maxVersion == 0
                || maxVersion <= deviceState.getPlatformVersion();
    }

    public boolean isRequireCompliant() {
        return requireCompliant;
    }

    public boolean isRequireTrusted() {
        return requireTrusted;
    }

    public boolean isRequireManaged() {
        return requireManaged;
    }

    /**
     * Copies field values only, so the new matcher refers to the same set objects as the given
     * one.
     */
    public DeviceMatcher(final DeviceMatcher builder) {
        this(
                builder.vendors,
                builder.requiredTypes, builder.matchTypes, builder.requireCompliant,
                builder.requireManaged, builder.intersectTypes, builder.requireTrusted,
                builder.maxVersion, builder.minVersion, builder.deviceModels, builder.limit
        );
    }

    /**
     * Starts from empty sets, false flags and zero numbers. With these defaults every check passes
     * except matchesOwnership, which still rejects configurations that have an AFW management mode
     * active.
     */
    public static class Builder {
        private boolean requireCompliant;
        private boolean requireManaged;
        private boolean requireTrusted;
        private int maxVersion;
        private int minVersion;
        private int limit;
        private Set<DeviceModel2> requiredTypes = new HashSet<>();
        private Set<DeviceModel2> matchTypes = new HashSet<>();
        private Set<Vendor2> vendors = new HashSet<>();
        /**
         * A non-null empty default, so matchesOwnership can intersect it even if setIntersectTypes
         * is never called.
         */
        private Set<DeviceModel2> intersectTypes = EnumSet.noneOf(DeviceModel2.class);
        private Set<DeviceModel> deviceModels = new HashSet<>();

        /**
         * Adds device types of which at least one must be active.
         */
        public Builder addRequiredTypes(final Collection<DeviceModel2> requiredDeviceTypes) {
            // Adds to the current set. After copyFrom or build, that set is also held by the
            // matcher involved, so the addition shows up there too.
            requiredTypes.addAll(requiredDeviceTypes);
            return this;
        }

        /**
         * like {@link #addRequiredTypes(Collection)}
         */
        public Builder addRequiredTypesArray(final DeviceModel2... requiredDeviceTypes) {
            return addRequiredTypes(Arrays.asList(requiredDeviceTypes));
        }

        /**
         * Passes this builder's sets by reference. The set* methods replace them with new sets,
         * but add calls made after build change the built matcher's sets as well.
         */
        public DeviceMatcher build() {
            return new DeviceMatcher(vendors, requiredTypes, matchTypes, requireCompliant, requireManaged, intersectTypes, requireTrusted, maxVersion, minVersion, deviceModels, limit);
        }

        /**
         * Takes the criteria's set objects, not copies; call a set* method first to detach a set
         * before adding to it.
         */
        public Builder copyFrom(final DeviceMatcher criteria) {
            this.requiredTypes = criteria.requiredTypes;
            this.matchTypes = criteria.matchTypes;
            this.vendors = criteria.vendors;
            this.requireCompliant = criteria.requireCompliant;
            this.requireManaged = criteria.requireManaged;
            this.intersectTypes = criteria.intersectTypes;
            this.requireTrusted = criteria.requireTrusted;
            this.maxVersion = criteria.maxVersion;
            this.minVersion = criteria.minVersion;
            this.deviceModels = criteria.deviceModels;
            this.limit = criteria.limit;
            return this;
        }

        /**
         * Sets device types of which at least one must be active or dormant.
         */
        public Builder setMatchTypes(final DeviceModel2... modes) {
            // Replaces the set rather than adding to it; duplicate arguments collapse into one
            // entry.
            this.matchTypes = new HashSet<>(Arrays.asList(modes));
            return this;
        }

        /**
         * Stores the given set itself, not a copy.
         */
        public Builder setIntersectTypes(final Set<DeviceModel2> deviceMode) {
            this.intersectTypes = deviceMode;
            return this;
        }

        public Builder setMinVersion(final int minVersion) {
            this.minVersion = minVersion;
            return this;
        }

        public Builder setRequiredTypes(final Collection<DeviceModel2> mode) {
            // Copies into a new HashSet, so later changes to the argument do not reach the
            // matcher.
            this.requiredTypes = new HashSet<>(mode);
            return this;
        }

        public Builder setRequiredTypesVarargs(final DeviceModel2... mode) {
            return setRequiredTypes(Arrays.asList(mode));
        }

        public Builder setMaxVersion(final int maxVersion) {
            this.maxVersion = maxVersion;
            return this;
        }

        public Builder setDeviceModels(DeviceModel... models) {
            this.deviceModels = new HashSet<>(Arrays.asList(models));
            return this;
        }

        public Builder setLimit(final int maxSdk) {
            this.limit = maxSdk;
            return this;
        }

        /**
         * The three require* methods only switch their flag on; only copyFrom can set it back to
         * false.
         */
        public Builder requireCompliant() {
            this.requireCompliant = true;
            return this;
        }

        public Builder requireManaged() {
            this.requireManaged = true;
            return this;
        }

        public Builder requireTrusted() {
            this.requireTrusted = true;
            return this;
        }

        public Builder setVendors(final Vendor2... vendors) {
            this.vendors = new HashSet<>(Arrays.asList(vendors));
            return this;
        }
    }
}
