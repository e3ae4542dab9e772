/*
 * Pairs an IdpConfigItem with an AzureConfigItem, both mapped by Gson from fixed JSON keys.
 * Neither field may be null: the main constructor, copy and both setters check their arguments,
 * and the default path builds an all-default instance of each nested class. equals and hashCode
 * delegate to the nested objects, so two instances are equal when both nested configs are equal.
 * copy$default chooses, bit by bit, which fields to take from the source before it calls copy.
 */
package app.lockdown;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DirectoriesItem {

    @SerializedName("SotiIdp")
    private IdpConfigItem idpConfigItem;

    @SerializedName("MSEntraId")
    private AzureConfigItem azureConfigItem;

    public DirectoriesItem() {
        // Mask 3 sets both bits, so each nested item is built by its own all-defaults constructor
        // and neither field is left null.
        this(null, null, 3, null);
    }

    public static DirectoriesItem copy$default(
            DirectoriesItem directoriesItem,
            IdpConfigItem idpConfigItem,
            AzureConfigItem azureConfigItem,
            int i,
            Object obj) {
        // Bit 1 keeps the source's idpConfigItem and bit 2 keeps its azureConfigItem. A mask of 0
        // uses both arguments as given, and obj is not read.
        if ((i & 1) != 0) {
            idpConfigItem = directoriesItem.idpConfigItem;
        }
        if ((i & 2) != 0) {
            azureConfigItem = directoriesItem.azureConfigItem;
        }
        return directoriesItem.copy(idpConfigItem, azureConfigItem);
    }

    public final IdpConfigItem component1() {
        return this.idpConfigItem;
    }

    public final AzureConfigItem component2() {
        return this.azureConfigItem;
    }

    public final DirectoriesItem copy(
            IdpConfigItem idpConfigItem, AzureConfigItem azureConfigItem) {
        // Both checks run before construction, so a null argument throws and no copy is returned.
        Intrinsics.checkNotNullParameter(idpConfigItem, "idpConfigItem");
        Intrinsics.checkNotNullParameter(azureConfigItem, "azureConfigItem");
        return new DirectoriesItem(idpConfigItem, azureConfigItem);
    }

    public final AzureConfigItem getAzureConfigItem() {
        return this.azureConfigItem;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirectoriesItem)) {
            return false;
        }
        DirectoriesItem directoriesItem = (DirectoriesItem) obj;
        return Intrinsics.areEqual(this.idpConfigItem, directoriesItem.idpConfigItem)
                && Intrinsics.areEqual(this.azureConfigItem, directoriesItem.azureConfigItem);
    }

    public final IdpConfigItem getIdpConfigItem() {
        return this.idpConfigItem;
    }

    public final void setAzureConfigItem(AzureConfigItem azureConfigItem) {
        Intrinsics.checkNotNullParameter(azureConfigItem, "<set-?>");
        this.azureConfigItem = azureConfigItem;
    }

    public final void setIdpConfigItem(IdpConfigItem idpConfigItem) {
        Intrinsics.checkNotNullParameter(idpConfigItem, "<set-?>");
        this.idpConfigItem = idpConfigItem;
    }

    public int hashCode() {
        // Computes h(idp) * 31 + h(azure) and dereferences both fields directly, which works only
        // because neither field can be null.
        return this.azureConfigItem.hashCode() + (this.idpConfigItem.hashCode() * 31);
    }

    public String toString() {
        return "DirectoriesItem(idpConfigItem=" + this.idpConfigItem + ", azureConfigItem=" + this.azureConfigItem + ")";
    }

    public DirectoriesItem(IdpConfigItem idpConfigItem, AzureConfigItem azureConfigItem) {
        Intrinsics.checkNotNullParameter(idpConfigItem, "idpConfigItem");
        Intrinsics.checkNotNullParameter(azureConfigItem, "azureConfigItem");
        this.idpConfigItem = idpConfigItem;
        this.azureConfigItem = azureConfigItem;
    }

    public DirectoriesItem(IdpConfigItem idpConfigItem, AzureConfigItem azureConfigItem, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Masks 255 and 7 select every default in IdpConfigItem (eight fields) and AzureConfigItem
        // (three fields), so the nested objects get null strings and empty lists.
        this((i & 1) != 0 ? new IdpConfigItem(null, null, null, null, null, null, null, null, 255, null) : idpConfigItem, (i & 2) != 0 ? new AzureConfigItem(null, null, null, 7, null) : azureConfigItem);
    }
}
