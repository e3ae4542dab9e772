/*
 * Immutable value object for one app catalog item with eleven fields. It is built only through the
 * constructor or copy, and both reject a null appId, installUrl, xtHubConfigUrl, version or name
 * while letting description and vendor be null. equals and hashCode cover every field, so two
 * instances built from the same values compare equal and can serve as map keys. Several fields are
 * exposed through more than one getter that return the same value under different names, and
 * copy$default fills the arguments of copy from a bit mask.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class AppCatalogInfo {
    /**
     * May be null; equals, hashCode and toString all handle the null case.
     */
    private final String description;
    private final String appId;
    /**
     * Nullable like description; hashCode uses 0 for it when null.
     */
    private final String vendor;
    private final boolean mandatory;
    /**
     * Compared in equals with Double.compare, so NaN equals NaN and 0.0 differs from -0.0, which
     * matches Double.hashCode.
     */
    private final double price;
    private final String installUrl;
    private final String xtHubConfigUrl;
    private final String version;
    private final String name;
    private final boolean configureUriFlag;
    private final boolean enforceVersion;

    public AppCatalogInfo(String description, String appId, String vendor, boolean mandatory, double price, String installUrl, String xtHubConfigUrl, String version, String name, boolean configureUriFlag, boolean enforceVersion) {
        // Fails before any field is assigned when one of the five required strings is null, so no
        // partly built instance can exist.
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(installUrl, "installUrl");
        Intrinsics.checkNotNullParameter(xtHubConfigUrl, "xtHubConfigUrl");
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(name, "name");
        this.description = description;
        this.appId = appId;
        this.vendor = vendor;
        this.mandatory = mandatory;
        this.price = price;
        this.installUrl = installUrl;
        this.xtHubConfigUrl = xtHubConfigUrl;
        this.version = version;
        this.name = name;
        this.configureUriFlag = configureUriFlag;
        this.enforceVersion = enforceVersion;
    }

    // Each set bit of mask keeps the current value of the matching field instead of the argument.
    public static AppCatalogInfo copy$default(AppCatalogInfo appCatalogInfo, String description, String appId, String vendor, boolean mandatory, double price, String installUrl, String xtHubConfigUrl, String version, String name, boolean configureUriFlag, boolean enforceVersion, int mask, Object marker) {
        // Example: mask 6 (bits 2 and 4) keeps appId and vendor from appCatalogInfo and takes the
        // other nine values from the arguments. The result still goes through copy, so the null
        // checks apply to the merged values.
        return appCatalogInfo.copy((mask & 1) != 0 ? appCatalogInfo.description : description, (mask & 2) != 0 ? appCatalogInfo.appId : appId, (mask & 4) != 0 ? appCatalogInfo.vendor : vendor, (mask & 8) != 0 ? appCatalogInfo.mandatory : mandatory, (mask & 16) != 0 ? appCatalogInfo.price : price, (mask & 32) != 0 ? appCatalogInfo.installUrl : installUrl, (mask & 64) != 0 ? appCatalogInfo.xtHubConfigUrl : xtHubConfigUrl, (mask & 128) != 0 ? appCatalogInfo.version : version, (mask & 256) != 0 ? appCatalogInfo.name : name, (mask & 512) != 0 ? appCatalogInfo.configureUriFlag : configureUriFlag, (mask & 1024) != 0 ? appCatalogInfo.enforceVersion : enforceVersion);
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean isConfigureUriFlag() {
        return this.configureUriFlag;
    }

    public final boolean isEnforceVersion() {
        return this.enforceVersion;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getVendor() {
        return this.vendor;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppCatalogInfo)) {
            return false;
        }
        AppCatalogInfo appCatalogInfo = (AppCatalogInfo) obj;
        // Any single differing field makes the instances unequal; the two nullable strings compare
        // equal when both are null.
        return Intrinsics.areEqual(this.description, appCatalogInfo.description) && Intrinsics.areEqual(this.appId, appCatalogInfo.appId) && Intrinsics.areEqual(this.vendor, appCatalogInfo.vendor) && this.mandatory == appCatalogInfo.mandatory && Double.compare(this.price, appCatalogInfo.price) == 0 && Intrinsics.areEqual(this.installUrl, appCatalogInfo.installUrl) && Intrinsics.areEqual(this.xtHubConfigUrl, appCatalogInfo.xtHubConfigUrl) && Intrinsics.areEqual(this.version, appCatalogInfo.version) && Intrinsics.areEqual(this.name, appCatalogInfo.name) && this.configureUriFlag == appCatalogInfo.configureUriFlag && this.enforceVersion == appCatalogInfo.enforceVersion;
    }

    public final boolean isMandatory() {
        return this.mandatory;
    }

    public final double getPrice() {
        return this.price;
    }

    public final String getInstallUrl() {
        return this.installUrl;
    }

    public int hashCode() {
        String description = this.description;
        // Folds the fields with the usual multiplier 31 in declaration order. The two nullable
        // strings contribute 0 when null, and the required ones are hashed directly.
        int hashCode = ((((description == null ? 0 : description.hashCode()) * 31) + this.appId.hashCode()) * 31) + (this.vendor != null ? this.vendor.hashCode() : 0);
        return (((((((hashCode * 31 + Boolean.hashCode(this.mandatory)) * 31 + Double.hashCode(this.price)) * 31 + this.installUrl.hashCode()) * 31 + this.xtHubConfigUrl.hashCode()) * 31 + this.version.hashCode()) * 31 + this.name.hashCode()) * 31 + Boolean.hashCode(this.configureUriFlag)) * 31 + Boolean.hashCode(this.enforceVersion);
    }

    public final String getXtHubConfigUrl() {
        return this.xtHubConfigUrl;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Same null rules as the constructor; it returns a new instance and leaves this one unchanged.
     */
    public final AppCatalogInfo copy(String description, String appId, String vendor, boolean mandatory, double price, String installUrl, String xtHubConfigUrl, String version, String name, boolean configureUriFlag, boolean enforceVersion) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(installUrl, "installUrl");
        Intrinsics.checkNotNullParameter(xtHubConfigUrl, "xtHubConfigUrl");
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(name, "name");
        return new AppCatalogInfo(description, appId, vendor, mandatory, price, installUrl, xtHubConfigUrl, version, name, configureUriFlag, enforceVersion);
    }

    /**
     * Reads the same field as getAppId.
     */
    public final String getAppIdentifier() {
        return this.appId;
    }

    /**
     * Reads the same field as getDescription, so it may return null.
     */
    public final String getDescriptionText() {
        return this.description;
    }

    public final String getInstallLink() {
        return this.installUrl;
    }

    public final String getDisplayName() {
        return this.name;
    }

    public final double getPriceValue() {
        return this.price;
    }

    /**
     * Reads the same field as getVendor, so it may return null.
     */
    public final String getVendorName() {
        return this.vendor;
    }

    public final String getVersionName() {
        return this.version;
    }

    public String toString() {
        // Lists every field by name and prints null for a missing description or vendor.
        return "AppCatalogInfo(description=" + this.description + ", appId=" + this.appId + ", vendor=" + this.vendor + ", isMandatory=" + this.mandatory + ", price=" + this.price + ", installUrl=" + this.installUrl + ", xtHubConfigUrl=" + this.xtHubConfigUrl + ", version=" + this.version + ", name=" + this.name + ", isConfigureUriFlag=" + this.configureUriFlag + ", isEnforceVersion=" + this.enforceVersion + ")";
    }

    public final String getXtHubConfigLink() {
        return this.xtHubConfigUrl;
    }

    public final boolean hasConfigureUriFlag() {
        return this.configureUriFlag;
    }

    public final boolean hasEnforceVersion() {
        return this.enforceVersion;
    }

    /**
     * Returns the same flag as isMandatory.
     */
    public final boolean isRequired() {
        return this.mandatory;
    }
}
