package app.policy;

import app.util2.Enums;

import com.google.common.base.Optional;

import policy.StringKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Snapshot of the detected management state. activeMdms is stored as passed, not copied, and
 * addMdms mutates it, so that set is shared with whoever supplied it.
 */
public final class ApiConfiguration {
    private final Set<Mdm> activeMdms;
    private final Set<Mdm> compatibleMdms;
    private final StringKey detectionInfo;
    private final Set<Mdm> dormantMdms;
    private final boolean hasRcSignature;
    private final Optional<DeviceModel> model;
    private final int platformVersion;
    private final boolean signed;
    private final boolean samsungLegacy;
    private final Vendor vendor;

    public ApiConfiguration(Vendor vendor, int platformVersion, boolean signed, boolean hasRcSignature, boolean samsungLegacy, Optional<DeviceModel> model, Set<Mdm> activeMdms, Set<? extends Mdm> compatibleMdms, Set<? extends Mdm> dormantMdms, StringKey detectionInfo) {
        ii.t_2.f(vendor, "vendor");
        ii.t_2.f(model, "model");
        ii.t_2.f(activeMdms, "activeMdms");
        ii.t_2.f(compatibleMdms, "compatibleMdms");
        ii.t_2.f(dormantMdms, "dormantMdms");
        this.vendor = vendor;
        this.platformVersion = platformVersion;
        this.signed = signed;
        this.hasRcSignature = hasRcSignature;
        this.samsungLegacy = samsungLegacy;
        this.model = model;
        this.activeMdms = activeMdms;
        this.compatibleMdms = (Set<Mdm>) compatibleMdms;
        this.dormantMdms = (Set<Mdm>) dormantMdms;
        this.detectionInfo = detectionInfo;
    }

    // Active MDMs that carry a non-negative id
    private final List<Mdm> getRegisteredMdms() {
        ArrayList<Mdm> registeredMdms = new ArrayList<>();
        for (Mdm mdm : this.activeMdms) {
            if (mdm.getMdmId() >= 0) {
                registeredMdms.add(mdm);
            }
        }
        return registeredMdms;
    }

    public boolean containsIncompatibleMdm() {
        return containsAnyActive(Mdm.INCOMPATIBLE);
    }

    /**
     * True whenever no AfW profile or device MDM is active and the vendor is not COMPANION,
     * incompatible configurations included.
     */
    public boolean isPersonallyOwned() {
        return !isAfwProfileManaged() && !isCompanion();
    }

    /**
     * Display names of registered MDMs. If any of them has type 1, MDMs supporting ENTERPRISE_22
     * are dropped. Example: A (type 1) and B (supports ENTERPRISE_22) yields only A's name.
     */
    public final String getMdmDisplayNames() {
        List<Mdm> registeredMdms = getRegisteredMdms();
        int typeOneCount = 0;
        for (Mdm mdm : registeredMdms) {
            if (mdm.getMdmType() == 1) {
                typeOneCount++;
            }
        }
        // With an MDM of type 1 present, MDMs supporting ENTERPRISE_22 are left out
        List<Mdm> registeredMdms2;
        if (typeOneCount != 0) {
            registeredMdms2 = new ArrayList<>();
            for (Mdm mdm : getRegisteredMdms()) {
                if (!mdm.listSupportedMdms().contains(Mdm.ENTERPRISE_22)) {
                    registeredMdms2.add(mdm);
                }
            }
        } else {
            registeredMdms2 = getRegisteredMdms();
        }
        ArrayList<String> arrayList = new ArrayList<>(rh.q_2.w(registeredMdms2, 10));
        for (Mdm mdm : registeredMdms2) {
            arrayList.add(mdm.getDisplayName());
        }
        return rh.q_2.a0(rh.q_2.v0(arrayList), null, null, null, 0, null, null, 63, null);
    }

    /**
     * Writes into the stored active set, so the set given to the constructor must accept addAll.
     */
    public void addMdms(Set<? extends Mdm> set) {
        ii.t_2.f(set, "mdmsSet");
        this.activeMdms.addAll(set);
    }

    public Set<String> getActiveMdmNames() {
        return Enums.toNames(this.activeMdms);
    }

    /**
     * Returns a read-only view, so later addMdms calls show through it.
     */
    public Set<Mdm> getActiveMdms() {
        return Collections.unmodifiableSet(this.activeMdms);
    }

    public Set<Mdm> getCompatibleMdms() {
        return Collections.unmodifiableSet(this.compatibleMdms);
    }

    public Set<String> getDormantMdmNames() {
        return Enums.toNames(this.dormantMdms);
    }

    /**
     * Equality ignores compatibleMdms, dormantMdms and detectionInfo. Keep it in step with
     * hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !ii.t_2.b(ApiConfiguration.class, obj.getClass())) {
            return false;
        }
        ApiConfiguration apiConfiguration = (ApiConfiguration) obj;
        if (this.platformVersion != apiConfiguration.platformVersion || this.signed != apiConfiguration.signed || this.hasRcSignature != apiConfiguration.hasRcSignature || this.samsungLegacy != apiConfiguration.samsungLegacy || this.vendor != apiConfiguration.vendor || !ii.t_2.b(this.model, apiConfiguration.model)) {
            return false;
        }
        return ii.t_2.b(this.activeMdms, apiConfiguration.activeMdms);
    }

    public Set<Mdm> getDormantMdms() {
        return Collections.unmodifiableSet(this.dormantMdms);
    }

    public StringKey getDetectionInfo() {
        return this.detectionInfo;
    }

    public Optional<DeviceModel> getModel() {
        return this.model;
    }

    /**
     * Uses the same fields as equals; each boolean counts as 1 or 0.
     */
    @Override
    public int hashCode() {
        return (((((((((((this.vendor.hashCode() * 31) + this.platformVersion) * 31) + (this.signed ? 1 : 0)) * 31) + (this.hasRcSignature ? 1 : 0)) * 31) + (this.samsungLegacy ? 1 : 0)) * 31) + this.model.hashCode()) * 31) + this.activeMdms.hashCode();
    }

    /**
     * Ids of registered MDMs as strings. Duplicate ids collapse into a single entry.
     */
    public final Set<String> getMdmIds() {
        List<Mdm> registeredMdms = getRegisteredMdms();
        ArrayList<String> arrayList = new ArrayList<>(rh.q_2.w(registeredMdms, 10));
        for (Mdm mdm : registeredMdms) {
            arrayList.add(String.valueOf(mdm.getMdmId()));
        }
        HashSet<String> hashSet = new HashSet<>();
        for (String str : arrayList) {
            hashSet.add(str);
        }
        return hashSet;
    }

    public int getPlatformVersion() {
        return this.platformVersion;
    }

    public Vendor getVendor() {
        return this.vendor;
    }

    /**
     * An empty set always gives false.
     */
    public boolean containsAnyActiveMdm(Set<? extends Mdm> set) {
        ii.t_2.f(set, "mdms");
        if (set.isEmpty()) {
            return false;
        }
        for (Mdm mdm : set) {
            if (this.activeMdms.contains(mdm)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAnyActive(Mdm... mdms) {
        ii.t_2.f(mdms, "mdms");
        for (Mdm mdm : mdms) {
            if (this.activeMdms.contains(mdm)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCompatible(Mdm mdm) {
        ii.t_2.f(mdm, "mdm");
        return this.compatibleMdms.contains(mdm);
    }

    /**
     * An empty set always gives false.
     */
    public boolean containsAnyDormant(Set<? extends Mdm> set) {
        ii.t_2.f(set, "mdms");
        if (set.isEmpty()) {
            return false;
        }
        for (Mdm mdm : set) {
            if (this.dormantMdms.contains(mdm)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDormant(Mdm mdm) {
        ii.t_2.f(mdm, "mdm");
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
        Vendor vendor2 = this.vendor;
        Set<Mdm> set = this.activeMdms;
        Set<Mdm> set2 = this.compatibleMdms;
        Set<Mdm> set3 = this.dormantMdms;
        int i = this.platformVersion;
        boolean z = this.signed;
        boolean z2 = this.hasRcSignature;
        boolean z3 = this.samsungLegacy;
        Optional<DeviceModel> optional = this.model;
        return "ApiConfiguration{vendor=" + vendor2 + ", activeMdms=" + set + ", compatibleMdms=" + set2 + ", dormantMdms=" + set3 + ", platformVersion=" + i + ", signed=" + z + ", hasRcSignature=" + z2 + ", samsungLegacy=" + z3 + ", model=" + optional + "}";
    }

    public boolean isVendorSpecific() {
        return this.vendor != Vendor.GENERIC;
    }

    /**
     * Covers managed profiles and fully managed devices alike, COPE variants included.
     */
    public final boolean isAfwProfileManaged() {
        return containsAnyActive(Mdm.AFW_MANAGED_PROFILE, Mdm.AFW_MANAGED_DEVICE, Mdm.AFW_COPE_MANAGED_PROFILE, Mdm.AFW_COPE_MANAGED_DEVICE, Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
    }

    public final boolean isCopeDeviceManaged() {
        return this.activeMdms.contains(Mdm.AFW_COPE_MANAGED_DEVICE);
    }

    public final boolean isFullyManagedDevice() {
        return this.activeMdms.contains(Mdm.AFW_MANAGED_DEVICE) || this.activeMdms.contains(Mdm.AFW_COPE_MANAGED_DEVICE);
    }

    public final boolean isManagedProfileOwner() {
        return this.activeMdms.contains(Mdm.AFW_MANAGED_PROFILE) || this.activeMdms.contains(Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
    }

    public final boolean isCompanion() {
        return this.vendor == Vendor.COMPANION;
    }
}
