/*
 * Holds the result of MDM detection for one device: vendor, platform version, three flags, an
 * optional model, a detection key, and three sets of MDM kinds (active, compatible, dormant). Most
 * queries answer from the active set. The active set is also the only state that changes after
 * construction, through addMdms. Equality and hashing cover vendor, version, the three flags,
 * model and the active set, so adding MDMs changes both. The compatible and dormant sets and the
 * detection key never take part in either.
 */
package app.policy;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import app.util2.Enums;

import com.google.common.base.Optional;

import strings.StringKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ApiConfiguration {
    /**
     * The caller's set is kept by reference, not copied; addMdms writes into it, so that set must
     * accept additions and the caller sees every one.
     */
    private final Set<DeviceModel2> activeMdms;
    private final Set<DeviceModel2> compatibleMdms;
    private final StringKey detectionInfo;
    private final Set<DeviceModel2> dormantMdms;
    private final boolean hasRcSignature;
    private final Optional<DeviceModel> model;
    private final int platformVersion;
    private final boolean signed;
    private final boolean samsungLegacy;
    private final Vendor2 vendor;

    public ApiConfiguration(Vendor2 vendor, int platformVersion, boolean signed, boolean hasRcSignature, boolean samsungLegacy, Optional<DeviceModel> model, Set<DeviceModel2> activeMdms, Set<? extends DeviceModel2> compatibleMdms, Set<? extends DeviceModel2> dormantMdms, StringKey detectionInfo) {
        Intrinsics.checkNotNullParameter(vendor, "vendor");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(activeMdms, "activeMdms");
        Intrinsics.checkNotNullParameter(compatibleMdms, "compatibleMdms");
        Intrinsics.checkNotNullParameter(dormantMdms, "dormantMdms");
        this.vendor = vendor;
        this.platformVersion = platformVersion;
        this.signed = signed;
        this.hasRcSignature = hasRcSignature;
        this.samsungLegacy = samsungLegacy;
        this.model = model;
        this.activeMdms = activeMdms;
        // The wildcard sets are narrowed by an unchecked cast; this class only ever reads the
        // compatible and dormant sets.
        this.compatibleMdms = (Set<DeviceModel2>) compatibleMdms;
        this.dormantMdms = (Set<DeviceModel2>) dormantMdms;
        this.detectionInfo = detectionInfo;
    }

    // Active MDMs that carry a non-negative id
    private final List<DeviceModel2> getRegisteredMdms() {
        // A fresh list is built on every call, in the active set's iteration order, so callers can
        // filter it without touching the set.
        ArrayList<DeviceModel2> registeredMdms = new ArrayList<>();
        for (DeviceModel2 mdm : this.activeMdms) {
            if (mdm.getMdmId() >= 0) {
                registeredMdms.add(mdm);
            }
        }
        return registeredMdms;
    }

    /**
     * Is true whenever the resolver's fallback configuration was chosen, since that always puts
     * INCOMPATIBLE into the active set.
     */
    public boolean containsIncompatibleMdm() {
        return containsAnyActive(DeviceModel2.INCOMPATIBLE);
    }

    /**
     * True only when none of the five AFW kinds checked by isAfwProfileManaged is active and the
     * vendor is not COMPANION. For example, a GENERIC vendor with only SAMSUNG_MDM4 active counts
     * as personally owned.
     */
    public boolean isPersonallyOwned() {
        return !isAfwProfileManaged() && !isCompanion();
    }

    /**
     * Example: registered MDMs A (type 1, not listing ENTERPRISE_22) and B (listing ENTERPRISE_22)
     * give "A"; without A, the same B alone gives "B".
     */
    public final String getMdmDisplayNames() {
        List<DeviceModel2> registeredMdms = getRegisteredMdms();
        int typeOneCount = 0;
        for (DeviceModel2 mdm : registeredMdms) {
            // Only whether the count is non-zero matters; the number itself is not used further.
            if (mdm.getMdmType() == 1) {
                typeOneCount++;
            }
        }
        // With an MDM of type 1 present, MDMs supporting ENTERPRISE_22 are left out
        List<DeviceModel2> registeredMdms2;
        if (typeOneCount != 0) {
            registeredMdms2 = new ArrayList<>();
            // The registered list is rebuilt here; it has the same contents as the one counted
            // above.
            for (DeviceModel2 mdm : getRegisteredMdms()) {
                if (!mdm.listSupportedMdms().contains(DeviceModel2.ENTERPRISE_22)) {
                    registeredMdms2.add(mdm);
                }
            }
        } else {
            registeredMdms2 = getRegisteredMdms();
        }
        // collectionSizeOrDefault only presizes the list to the source size.
        ArrayList<String> displayNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(registeredMdms2, 10));
        for (DeviceModel2 mdm : registeredMdms2) {
            displayNames.add(mdm.getDisplayName());
        }
        // A limit of -1 means the names are never truncated, so "..." is never added; no
        // registered MDMs yields an empty string.
        return CollectionsKt.joinToString(CollectionsKt.toList(displayNames), ", ", "", "", -1, "...", null);
    }

    /**
     * Additions go into the set given to the constructor, so they also change equals and hashCode
     * for this object.
     */
    public void addMdms(Set<? extends DeviceModel2> set) {
        Intrinsics.checkNotNullParameter(set, "mdmsSet");
        this.activeMdms.addAll(set);
    }

    public Set<String> getActiveMdmNames() {
        return Enums.toNames(this.activeMdms);
    }

    /**
     * This is a read-only view, not a snapshot, so later addMdms calls show through it.
     */
    public Set<DeviceModel2> getActiveMdms() {
        return Collections.unmodifiableSet(this.activeMdms);
    }

    public Set<DeviceModel2> getCompatibleMdms() {
        return Collections.unmodifiableSet(this.compatibleMdms);
    }

    public Set<String> getDormantMdmNames() {
        return Enums.toNames(this.dormantMdms);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so instances of other types are never equal.
        if (obj == null || !Intrinsics.areEqual(ApiConfiguration.class, obj.getClass())) {
            return false;
        }
        ApiConfiguration apiConfiguration = (ApiConfiguration) obj;
        if (this.platformVersion != apiConfiguration.platformVersion || this.signed != apiConfiguration.signed || this.hasRcSignature != apiConfiguration.hasRcSignature || this.samsungLegacy != apiConfiguration.samsungLegacy || this.vendor != apiConfiguration.vendor || !Intrinsics.areEqual(this.model, apiConfiguration.model)) {
            return false;
        }
        // Compatible and dormant sets and detection info are not compared, so configurations
        // differing only there are equal.
        return Intrinsics.areEqual(this.activeMdms, apiConfiguration.activeMdms);
    }

    public Set<DeviceModel2> getDormantMdms() {
        return Collections.unmodifiableSet(this.dormantMdms);
    }

    public StringKey getDetectionInfo() {
        return this.detectionInfo;
    }

    public Optional<DeviceModel> getModel() {
        return this.model;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiplier 31, with each boolean
        // counted as 1 or 0, so equal objects hash alike.
        return (((((((((((this.vendor.hashCode() * 31) + this.platformVersion) * 31) + (this.signed ? 1 : 0)) * 31) + (this.hasRcSignature ? 1 : 0)) * 31) + (this.samsungLegacy ? 1 : 0)) * 31) + this.model.hashCode()) * 31) + this.activeMdms.hashCode();
    }

    /**
     * Ids come out as decimal strings in a HashSet, so duplicates collapse and order is lost. For
     * example, two registered MDMs with id 7 give {"7"}, and ids below zero never appear.
     */
    public final Set<String> getMdmIds() {
        List<DeviceModel2> registeredMdms = getRegisteredMdms();
        ArrayList<String> mdmIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(registeredMdms, 10));
        for (DeviceModel2 mdm : registeredMdms) {
            mdmIds.add(String.valueOf(mdm.getMdmId()));
        }
        HashSet<String> hashSet = new HashSet<>();
        for (String mdmId : mdmIds) {
            hashSet.add(mdmId);
        }
        return hashSet;
    }

    public int getPlatformVersion() {
        return this.platformVersion;
    }

    public Vendor2 getVendor() {
        return this.vendor;
    }

    /**
     * An empty argument returns false at once; otherwise the loop stops at the first element found
     * in the active set.
     */
    public boolean containsAnyActiveMdm(Set<? extends DeviceModel2> set) {
        Intrinsics.checkNotNullParameter(set, "mdms");
        if (set.isEmpty()) {
            return false;
        }
        for (DeviceModel2 mdm : set) {
            if (this.activeMdms.contains(mdm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calling with no arguments returns false.
     */
    public boolean containsAnyActive(DeviceModel2... mdms) {
        Intrinsics.checkNotNullParameter(mdms, "mdms");
        for (DeviceModel2 mdm : mdms) {
            if (this.activeMdms.contains(mdm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the compatible set, whatever is active.
     */
    public boolean isCompatible(DeviceModel2 mdm) {
        Intrinsics.checkNotNullParameter(mdm, "mdm");
        return this.compatibleMdms.contains(mdm);
    }

    public boolean containsAnyDormant(Set<? extends DeviceModel2> set) {
        Intrinsics.checkNotNullParameter(set, "mdms");
        if (set.isEmpty()) {
            return false;
        }
        for (DeviceModel2 mdm : set) {
            if (this.dormantMdms.contains(mdm)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDormant(DeviceModel2 mdm) {
        Intrinsics.checkNotNullParameter(mdm, "mdm");
        return this.dormantMdms.contains(mdm);
    }

    public boolean isSigned() {
        return this.signed;
    }

    public boolean hasRcSignature() {
        return this.hasRcSignature;
    }

    public boolean isSamsungLegacy() {
        return this.samsungLegacy;
    }

    @Override
    public String toString() {
        return "ApiConfiguration{vendor=" + this.vendor + ", activeMdms=" + this.activeMdms + ", compatibleMdms=" + this.compatibleMdms + ", dormantMdms=" + this.dormantMdms + ", platformVersion=" + this.platformVersion + ", signed=" + this.signed + ", hasRcSignature=" + this.hasRcSignature + ", samsungLegacy=" + this.samsungLegacy + ", model=" + this.model + "}";
    }

    /**
     * Any vendor other than GENERIC counts, COMPANION included.
     */
    public boolean isVendorSpecific() {
        return this.vendor != Vendor2.GENERIC;
    }

    public final boolean isAfwProfileManaged() {
        return containsAnyActive(DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
    }

    /**
     * The COPE check looks only at AFW_COPE_MANAGED_DEVICE, while isFullyManagedDevice also
     * accepts AFW_MANAGED_DEVICE.
     */
    public final boolean isCopeDeviceManaged() {
        return this.activeMdms.contains(DeviceModel2.AFW_COPE_MANAGED_DEVICE);
    }

    public final boolean isFullyManagedDevice() {
        return this.activeMdms.contains(DeviceModel2.AFW_MANAGED_DEVICE) || this.activeMdms.contains(DeviceModel2.AFW_COPE_MANAGED_DEVICE);
    }

    public final boolean isManagedProfileOwner() {
        return this.activeMdms.contains(DeviceModel2.AFW_MANAGED_PROFILE) || this.activeMdms.contains(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
    }

    public final boolean isCompanion() {
        return this.vendor == Vendor2.COMPANION;
    }
}
