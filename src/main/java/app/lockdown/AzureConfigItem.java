/*
 * Holds one Gson-mapped Azure directory entry: a reference id, a tenant id and a list of
 * UserGroupItem objects, read from the JSON keys ReferenceId, TenantId and UserGroups. The
 * no-argument constructor goes through the bitmask constructor, which gives null for both strings
 * and a new empty list for the groups. copy$default uses the same bitmask scheme to decide which
 * fields to keep from the source before it calls copy. Only the group list is checked for null, by
 * the main constructor, copy and its setter, and hashCode relies on that list not being null.
 */
package app.lockdown;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AzureConfigItem {

    @SerializedName("ReferenceId")
    private String referenceId;

    @SerializedName("TenantId")
    private String tenantId;

    @SerializedName("UserGroups")
    private ArrayList<UserGroupItem> userGroups;

    public AzureConfigItem() {
        // Mask 7 is binary 111, so all three bits are set and the bitmask constructor ignores the
        // nulls passed here, giving null, null and a fresh empty list.
        this(null, null, null, 7, null);
    }

    public static AzureConfigItem copy$default(
            AzureConfigItem azureConfigItem,
            String referenceId,
            String tenantId,
            ArrayList userGroupItems,
            int i,
            Object obj) {
        // A set bit means the caller left that argument out, so the source's value is used
        // instead. For example, i = 5 keeps referenceId and userGroups from the source and uses
        // the given tenantId. obj is not read.
        if ((i & 1) != 0) {
            referenceId = azureConfigItem.referenceId;
        }
        if ((i & 2) != 0) {
            tenantId = azureConfigItem.tenantId;
        }
        if ((i & 4) != 0) {
            userGroupItems = azureConfigItem.userGroups;
        }
        return azureConfigItem.copy(referenceId, tenantId, userGroupItems);
    }

    public final String component1() {
        return this.referenceId;
    }

    public final String component2() {
        return this.tenantId;
    }

    public final ArrayList<UserGroupItem> component3() {
        return this.userGroups;
    }

    public final AzureConfigItem copy(
            String referenceId, String tenantId, ArrayList<UserGroupItem> userGroupItems) {
        // Throws on a null list, so no copy can end up with a null userGroups.
        Intrinsics.checkNotNullParameter(userGroupItems, "userGroupItems");
        return new AzureConfigItem(referenceId, tenantId, userGroupItems);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AzureConfigItem)) {
            return false;
        }
        AzureConfigItem azureConfigItem = (AzureConfigItem) obj;
        return Intrinsics.areEqual(this.referenceId, azureConfigItem.referenceId)
                && Intrinsics.areEqual(this.tenantId, azureConfigItem.tenantId)
                && Intrinsics.areEqual(this.userGroups, azureConfigItem.userGroups);
    }

    public final String getReferenceId() {
        return this.referenceId;
    }

    public final String getTenantId() {
        return this.tenantId;
    }

    public final ArrayList<UserGroupItem> getUserGroups() {
        return this.userGroups;
    }

    public int hashCode() {
        String referenceId = this.referenceId;
        int i = 0;
        // Folds the fields in declaration order as (h(referenceId) * 31 + h(tenantId)) * 31 +
        // h(userGroups), counting a null string as 0. With both strings null and an empty list,
        // the result is 0 * 31 + 1 = 1.
        int hashCode = (referenceId == null ? 0 : referenceId.hashCode()) * 31;
        String tenantId = this.tenantId;
        if (tenantId != null) {
            i = tenantId.hashCode();
        }
        // The list is hashed without a null check because every constructor, copy and setter path
        // rejects a null list.
        return this.userGroups.hashCode() + ((hashCode + i) * 31);
    }

    public final void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public final void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public final void setUserGroups(ArrayList<UserGroupItem> userGroups) {
        // Keeps the non-null list rule that hashCode depends on.
        Intrinsics.checkNotNullParameter(userGroups, "<set-?>");
        this.userGroups = userGroups;
    }

    public String toString() {
        return "AzureConfigItem(referenceId=" + this.referenceId + ", tenantId=" + this.tenantId
                + ", userGroupItems=" + this.userGroups + ")";
    }

    public AzureConfigItem(String referenceId, String tenantId, ArrayList<UserGroupItem> userGroupItems) {
        Intrinsics.checkNotNullParameter(userGroupItems, "userGroupItems");
        this.referenceId = referenceId;
        this.tenantId = tenantId;
        this.userGroups = userGroupItems;
    }

    public AzureConfigItem(String referenceId, String tenantId, ArrayList userGroupItems, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 1, 2 and 4 of i choose the default for referenceId, tenantId and userGroupItems in
        // that order. The marker argument is not read.
        this((i & 1) != 0 ? null : referenceId, (i & 2) != 0 ? null : tenantId, (i & 4) != 0 ? new ArrayList() : userGroupItems);
    }
}
