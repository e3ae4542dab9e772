/*
 * Holds one Snap app as eight strings, all set once by the constructor. Equality compares all
 * eight fields null-safely, and hashCode mixes them in the same order, so instances can serve as
 * set members or map keys when the first five fields are non-null. AppInfoMapper builds these
 * records from SnapAppDetails, lockdown storage and the installed-apps source return them, and
 * toString formats them for logs.
 */
package app.snap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Data class representing Snap application information.
 * The app name, app type id and app version name may be null.
 */
public final class SnapAppInfo {
    private final String appGuid;
    private final String tenantId;
    private final String instanceId;
    private final String requiredMinimumSnapAgentVersion;
    private final String appVersionId;
    private final String appName;
    private final String appTypeId;
    private final String appVersionName;
    /**
     * The ...Value accessors and the plain getters below return the same fields; AppInfoMapper and
     * InstalledAppsInfoProvider use the ...Value forms.
     */
    public final String getAppGuidValue(){
        return this.appGuid;
    }
    public final String getTenantIdValue(){
        return this.tenantId;
    }

    public final String getInstanceIdValue(){
        return this.instanceId;
    }

    public final String getRequiredMinimumSnapAgentVersionValue(){
        return this.requiredMinimumSnapAgentVersion;
    }

    public final String getAppVersionIdValue(){
        return this.appVersionId;
    }

    public final String getAppNameValue(){
        return this.appName;
    }

    public final String getAppTypeIdValue(){
        return this.appTypeId;
    }

    public final String getAppVersionNameValue(){
        return this.appVersionName;
    }

    /**
     * Stores every argument as given with no null checks, including the five fields that hashCode
     * dereferences.
     */
    public SnapAppInfo(String appGuid, String tenantId, String instanceId, String requiredMinimumSnapAgentVersion, String appVersionId, String appName, String appTypeId, String appVersionName) {
        this.appGuid = appGuid;
        this.tenantId = tenantId;
        this.instanceId = instanceId;
        this.requiredMinimumSnapAgentVersion = requiredMinimumSnapAgentVersion;
        this.appVersionId = appVersionId;
        this.appName = appName;
        this.appTypeId = appTypeId;
        this.appVersionName = appVersionName;
    }

    public final String getAppGuid() {
        return appGuid;
    }

    public final String getTenantId() {
        return tenantId;
    }

    public final String getInstanceId() {
        return instanceId;
    }

    public final String getRequiredMinimumSnapAgentVersion() {
        return requiredMinimumSnapAgentVersion;
    }

    public final String getAppVersionId() {
        return appVersionId;
    }

    public final String getAppName() {
        return appName;
    }

    public final String getAppTypeId() {
        return appTypeId;
    }

    public final String getAppVersionName() {
        return appVersionName;
    }

    @Override
    public String toString() {
        // Null fields print as the word null.
        return "Snap application info AppGuid = " + this.appGuid + ", TenantId = " + this.tenantId + ", InstanceId = " + this.instanceId + ", RequiredMinimumSnapAgentVersion = " + this.requiredMinimumSnapAgentVersion + ", AppVersionId = " + this.appVersionId + ", AppName = " + this.appName + ", AppTypeId = " + this.appTypeId + ", AppVersionName = " + this.appVersionName;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash. The first five fields are dereferenced directly, so a
        // null among them throws NullPointerException here, while the last three count as 0 when
        // null.
        int result = this.appGuid.hashCode();
        result = result * 31 + this.tenantId.hashCode();
        result = result * 31 + this.instanceId.hashCode();
        result = result * 31 + this.requiredMinimumSnapAgentVersion.hashCode();
        result = result * 31 + this.appVersionId.hashCode();
        result = (result) * 31 + (this.appName == null ? 0 : this.appName.hashCode());
        result = (result) * 31 + (this.appTypeId == null ? 0 : this.appTypeId.hashCode());
        result = (result) * 31 + (this.appVersionName == null ? 0 : this.appVersionName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SnapAppInfo)) {
            // The class is final, so this check matches only SnapAppInfo itself.
            return false;
        } else {
            SnapAppInfo that = (SnapAppInfo)other;
            // Intrinsics.areEqual is null-safe: two nulls are equal, a single null is not, and
            // otherwise equals decides. Fields are compared in constructor order, and the first
            // mismatch returns false.
            if (!Intrinsics.areEqual(this.appGuid, that.appGuid)) {
                return false;
            } else if (!Intrinsics.areEqual(this.tenantId, that.tenantId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.instanceId, that.instanceId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.requiredMinimumSnapAgentVersion, that.requiredMinimumSnapAgentVersion)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appVersionId, that.appVersionId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appName, that.appName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appTypeId, that.appTypeId)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.appVersionName, that.appVersionName);
            }
        }
    }
}
