/*
 * Holds one app's identifiers, required minimum agent version, display fields and an enabled flag,
 * read from JSON through Gson's SerializedName keys and passed between Android components as a
 * Parcelable. writeToParcel writes eight strings and then enabled as an int. The nested
 * SnapAppDetailsCreator reads them back in the same order and calls the nine-argument constructor,
 * which rejects null for the first five strings. equals, hashCode and toString cover all nine
 * fields, copy and copy$default build new instances, and enabled is the only field that can change
 * after construction.
 */
package net.quaritor.snap.mcconnect.apppolicy;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * Each field has two getters that return the same value, such as getAppGuid and getGuid, or
 * isEnabled and getEnabled for the flag, so callers may use either.
 */
public final class SnapAppDetails implements Parcelable {
    /**
     * "appGuid"
     */
    @SerializedName("appGuid")
    private final String appGuid;

    /**
     * "tenantId"
     */
    @SerializedName("tenantId")
    private final String tenantId;

    /**
     * "instanceId"
     */
    @SerializedName("instanceId")
    private final String instanceId;

    /**
     * "requiredMinimumSnapAgentVersion"
     */
    @SerializedName("requiredMinimumSnapAgentVersion")
    private final String requiredMinimumSnapAgentVersion;

    /**
     * "versionId"
     */
    @SerializedName("versionId")
    private final String versionId;

    /**
     * "isEnable"
     */
    @SerializedName("isEnable")
    private boolean enabled;

    /**
     * The appVersionId argument is stored in versionId. Only the first five arguments pass through
     * Intrinsics.checkNotNullParameter; name, typeId and versionName are taken as given and may be null, which hashCode
     * allows for.
     */
    public SnapAppDetails(
            String appGuid,
            String tenantId,
            String instanceId,
            String requiredMinimumSnapAgentVersion,
            String appVersionId,
            String name,
            String typeId,
            String versionName,
            boolean enabled
    ) {
        // Each check throws on null, naming the parameter, before any field is set.
        // createFromParcel, copy and the mask constructor all reach these checks.
        Intrinsics.checkNotNullParameter(appGuid, "appGuid");
        Intrinsics.checkNotNullParameter(tenantId, "tenantId");
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        Intrinsics.checkNotNullParameter(requiredMinimumSnapAgentVersion, "requiredMinimumSnapAgentVersion");
        Intrinsics.checkNotNullParameter(appVersionId, "appVersionId");

        this.appGuid = appGuid;
        this.tenantId = tenantId;
        this.instanceId = instanceId;
        this.requiredMinimumSnapAgentVersion = requiredMinimumSnapAgentVersion;
        this.versionId = appVersionId;
        this.name = name;
        this.typeId = typeId;
        this.versionName = versionName;
        this.enabled = enabled;
    }

    /**
     * "name"
     */
    @SerializedName("name")
    private final String name;

    /**
     * "typeId"
     */
    @SerializedName("typeId")
    private final String typeId;

    /**
     * "versionName"
     */
    @SerializedName("versionName")
    private final String versionName;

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

    public final String getVersionId() {
        return versionId;
    }

    public final String getName() {
        return name;
    }

    public final String getTypeId() {
        return typeId;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final SnapAppDetails copy(
            String appGuid,
            String tenantId,
            String instanceId,
            String requiredMinimumSnapAgentVersion,
            String appVersionId,
            String name,
            String typeId,
            String versionName,
            boolean enabled
    ) {
        // These checks repeat the constructor's, so copy fails on the same null arguments. It
        // never falls back to the receiver's values; keeping current values is copy$default's job.
        Intrinsics.checkNotNullParameter(appGuid, "appGuid");
        Intrinsics.checkNotNullParameter(tenantId, "tenantId");
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        Intrinsics.checkNotNullParameter(requiredMinimumSnapAgentVersion, "requiredMinimumSnapAgentVersion");
        Intrinsics.checkNotNullParameter(appVersionId, "appVersionId");

        return new SnapAppDetails(
                appGuid,
                tenantId,
                instanceId,
                requiredMinimumSnapAgentVersion,
                appVersionId,
                name,
                typeId,
                versionName,
                enabled
        );
    }

    /**
     * "appGuid"
     */
    public final String getGuid() {
        return appGuid;
    }

    /**
     * "appName"
     */
    public final String getAppName() {
        return name;
    }

    /**
     * "appTypeId"
     */
    public final String getAppTypeId() {
        return typeId;
    }

    /**
     * "appVersionId"
     */
    public final String getAppVersionId() {
        return versionId;
    }

    /**
     * "appVersionName"
     */
    public final String getAppVersionName() {
        return versionName;
    }

    /**
     * "instanceId"
     */
    public final String getInstance() {
        return instanceId;
    }

    /**
     * "requiredMinimumSnapAgentVersion"
     */
    public final String getMinimumSnapAgentVersion() {
        return requiredMinimumSnapAgentVersion;
    }

    /**
     * "tenantId"
     */
    public final String getTenant() {
        return tenantId;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    /**
     * enabled is the only mutable field, and equals and hashCode both read it, so flipping it
     * changes both. An instance held as a key in a hash-based collection must be removed before
     * the change and re-added after it.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * In mask, bit 32 sets name to null, 64 sets typeId to null, 128 sets versionName to null and
     * 256 forces enabled to true. Bits 1 to 16 have no effect and the DefaultConstructorMarker argument is not read.
     * For example, mask 288 (32 + 256) gives a null name and enabled true, whatever was passed.
     */
    public SnapAppDetails(
            String appGuid,
            String tenantId,
            String instanceId,
            String requiredMinimumSnapAgentVersion,
            String appVersionId,
            String name,
            String typeId,
            String versionName,
            boolean enabled,
            int mask,
            DefaultConstructorMarker unused
    ) {
        // The mask has the opposite sense to copy$default's: here a set bit substitutes a fixed
        // default, while there a set bit keeps the receiver's current value.
        this(appGuid, tenantId, instanceId, requiredMinimumSnapAgentVersion, appVersionId, (mask & 32) != 0 ? null : name, (mask & 64) != 0 ? null : typeId, (mask & 128) != 0 ? null : versionName, (mask & 256) != 0 ? true : enabled);
    }

    @Override
    public final int describeContents() {
        // 0 tells Parcelable that the written data contains no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof SnapAppDetails)) {
            return false;
        } else {
            SnapAppDetails other = (SnapAppDetails) o;
            // Fields are compared in declaration order and the first mismatch returns false.
            // Intrinsics.areEqual treats two nulls as equal, which matters for name, typeId and
            // versionName.
            if (!Intrinsics.areEqual(appGuid, other.appGuid)) {
                return false;
            } else if (!Intrinsics.areEqual(tenantId, other.tenantId)) {
                return false;
            } else if (!Intrinsics.areEqual(instanceId, other.instanceId)) {
                return false;
            } else if (!Intrinsics.areEqual(requiredMinimumSnapAgentVersion, other.requiredMinimumSnapAgentVersion)) {
                return false;
            } else if (!Intrinsics.areEqual(versionId, other.versionId)) {
                return false;
            } else if (!Intrinsics.areEqual(name, other.name)) {
                return false;
            } else if (!Intrinsics.areEqual(typeId, other.typeId)) {
                return false;
            } else if (!Intrinsics.areEqual(versionName, other.versionName)) {
                return false;
            } else {
                return enabled == other.enabled;
            }
        }
    }

    @Override
    public int hashCode() {
        // appGuid through versionId are hashed directly, relying on the constructor's non-null
        // checks. The result is a 31-based polynomial over all nine fields, taken in the same
        // order as equals.
        int result = appGuid.hashCode();
        result = (result * 31 + tenantId.hashCode()) * 31 + instanceId.hashCode();
        result = (result * 31 + requiredMinimumSnapAgentVersion.hashCode()) * 31 + versionId.hashCode();
        // For each of the three nullable strings, a null contributes 0 instead of throwing.
        String value = name;
        int lastHash = 0;
        int fieldHash;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = result * 31 + fieldHash;
        value = typeId;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = result * 31 + fieldHash;
        value = versionName;
        if (value != null) {
            lastHash = value.hashCode();
        }

        // Example: with versionName null and enabled true, the last two steps give result*31 + 0,
        // then that value times 31 plus Boolean.hashCode(true), which is 1231.
        result = result * 31 + lastHash;
        return result * 31 + Boolean.hashCode(enabled);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The labels appVersionId, appName, appTypeId and isEnable differ from the field names
        // versionId, name, typeId and enabled. Null strings print as "null".
        builder.append("SnapAppDetails(appGuid=");
        builder.append(appGuid).append(", ");
        builder.append("tenantId=").append(tenantId).append(", ");
        builder.append("instanceId=").append(instanceId).append(", ");
        builder.append("requiredMinimumSnapAgentVersion=").append(requiredMinimumSnapAgentVersion).append(", ");
        builder.append("appVersionId=").append(versionId).append(", ");
        builder.append("appName=").append(name).append(", ");
        builder.append("appTypeId=").append(typeId).append(", ");
        builder.append("appVersionName=").append(versionName).append(", ");
        builder.append("isEnable=").append(enabled);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        // This order is the parcel format: createFromParcel reads the same eight strings and then
        // the int at the same positions. Reordering or adding a field needs the same change in
        // both methods.
        dest.writeString(appGuid);
        dest.writeString(tenantId);
        dest.writeString(instanceId);
        dest.writeString(requiredMinimumSnapAgentVersion);
        dest.writeString(versionId);
        dest.writeString(name);
        dest.writeString(typeId);
        dest.writeString(versionName);
        // enabled is encoded as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(enabled ? 1 : 0);
    }

    /**
     * Each set bit in mask replaces the matching argument with details' current value before
     * delegating to copy, from bit 1 for appGuid up to bit 256 for enabled; the last argument is
     * not read. For example, mask 511 (all nine bits) returns an equal copy, and mask 255 keeps
     * every string but takes enabled from the argument.
     */
    public static SnapAppDetails copy$default(SnapAppDetails details, String appGuid, String tenantId, String instanceId, String requiredMinimumSnapAgentVersion, String appVersionId, String name, String typeId, String versionName, boolean enabled, int mask, Object unused) {
        if ((mask & 1) != 0) {
            appGuid = details.appGuid;
        }

        if ((mask & 2) != 0) {
            tenantId = details.tenantId;
        }

        if ((mask & 4) != 0) {
            instanceId = details.instanceId;
        }

        if ((mask & 8) != 0) {
            requiredMinimumSnapAgentVersion = details.requiredMinimumSnapAgentVersion;
        }

        if ((mask & 16) != 0) {
            appVersionId = details.versionId;
        }

        if ((mask & 32) != 0) {
            name = details.name;
        }

        if ((mask & 64) != 0) {
            typeId = details.typeId;
        }

        if ((mask & 128) != 0) {
            versionName = details.versionName;
        }

        if ((mask & 256) != 0) {
            enabled = details.enabled;
        }

        // Null values among the first five strings still reach copy's checks unless their bits
        // were set.
        return details.copy(appGuid, tenantId, instanceId, requiredMinimumSnapAgentVersion, appVersionId, name, typeId, versionName, enabled);
    }

    /**
     * Rebuilds a SnapAppDetails from data written by writeToParcel. LockdownProfilePayload's
     * creator also calls it directly for the details nested inside its own parcel.
     */
    public static final class SnapAppDetailsCreator implements Parcelable.Creator<SnapAppDetails> {
        @Override
        public final SnapAppDetails createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads values in the order writeToParcel wrote them and passes them straight to the
            // constructor, so a null string read back reaches Intrinsics.checkNotNullParameter.
            String appGuid = parcel.readString();
            String tenantId = parcel.readString();
            String instanceId = parcel.readString();
            String requiredMinimumSnapAgentVersion = parcel.readString();
            String appVersionId = parcel.readString();
            String name = parcel.readString();
            String typeId = parcel.readString();
            String versionName = parcel.readString();
            boolean enabled = false;
            if (parcel.readInt() != 0) {
                enabled = true;
            }

            return new SnapAppDetails(appGuid, tenantId, instanceId, requiredMinimumSnapAgentVersion, appVersionId, name, typeId, versionName, enabled);
        }

        @Override
        public final SnapAppDetails[] newArray(int size) {
            // Returns an array of nulls of the requested size for the Parcelable framework to
            // fill.
            return new SnapAppDetails[size];
        }
    }

    /**
     * Android looks up this public static CREATOR field when unparcelling, and
     * LockdownProfilePayload's creator calls it directly.
     */
    public static final Parcelable.Creator<SnapAppDetails> CREATOR = new SnapAppDetailsCreator();
}
