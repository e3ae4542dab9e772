/*
 * Top-level Gson model holding a DirectoriesItem and a list of HomeScreenItem entries, read from
 * the keys Directories and HomeScreens. Both fields must be non-null: the main constructor, copy
 * and both setters check them. The no-argument path builds a default DirectoriesItem and an empty
 * list, so a default model has every nested object present down to null strings and empty lists.
 * equals and hashCode compare the nested objects, and copy$default picks by bitmask which fields
 * to keep from the source.
 */
package app.lockdown;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LockdownAuthConfigModel {
    @SerializedName("Directories")
    private DirectoriesItem directories;

    @SerializedName("HomeScreens")
    private ArrayList<HomeScreenItem> homeScreens;

    public LockdownAuthConfigModel() {
        // Mask 3 sets both bits, so directories becomes a default DirectoriesItem and homeScreens
        // becomes a new empty list.
        this(null, null, 3, null);
    }

    public static LockdownAuthConfigModel copy$default(LockdownAuthConfigModel lockdownAuthConfigModel, DirectoriesItem directoriesItem, ArrayList homeScreenItems, int mask, Object obj) {
        // Bit 1 keeps the source's directories and bit 2 keeps its homeScreens. Mask 1 therefore
        // copies directories and takes the given list. obj is not read.
        if ((mask & 1) != 0) {
            directoriesItem = lockdownAuthConfigModel.directories;
        }
        if ((mask & 2) != 0) {
            homeScreenItems = lockdownAuthConfigModel.homeScreens;
        }
        return lockdownAuthConfigModel.copy(directoriesItem, homeScreenItems);
    }

    public final DirectoriesItem component1() {
        return this.directories;
    }

    public final ArrayList<HomeScreenItem> component2() {
        return this.homeScreens;
    }

    public final LockdownAuthConfigModel copy(DirectoriesItem directoriesItem, ArrayList<HomeScreenItem> homeScreenItems) {
        // Both arguments are checked before construction, so a null one throws instead of
        // producing a copy.
        Intrinsics.checkNotNullParameter(directoriesItem, "directoriesItem");
        Intrinsics.checkNotNullParameter(homeScreenItems, "homeScreenItems");
        return new LockdownAuthConfigModel(directoriesItem, homeScreenItems);
    }

    public final DirectoriesItem getDirectories() {
        return this.directories;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LockdownAuthConfigModel)) {
            return false;
        }
        LockdownAuthConfigModel lockdownAuthConfigModel = (LockdownAuthConfigModel) obj;
        return Intrinsics.areEqual(this.directories, lockdownAuthConfigModel.directories) && Intrinsics.areEqual(this.homeScreens, lockdownAuthConfigModel.homeScreens);
    }

    public final ArrayList<HomeScreenItem> getHomeScreens() {
        return this.homeScreens;
    }

    public final void setDirectories(DirectoriesItem directoriesItem) {
        Intrinsics.checkNotNullParameter(directoriesItem, "<set-?>");
        this.directories = directoriesItem;
    }

    public final void setHomeScreens(ArrayList<HomeScreenItem> homeScreenItems) {
        Intrinsics.checkNotNullParameter(homeScreenItems, "<set-?>");
        this.homeScreens = homeScreenItems;
    }

    public int hashCode() {
        // Computes h(directories) * 31 + h(homeScreens) and dereferences both fields directly,
        // relying on them never being null.
        return this.homeScreens.hashCode() + (this.directories.hashCode() * 31);
    }

    public String toString() {
        DirectoriesItem directoriesItem = this.directories;
        ArrayList<HomeScreenItem> homeScreenItems = this.homeScreens;
        return "LockdownAuthConfigModel(directoriesItem=" + directoriesItem + ", homeScreenItems=" + homeScreenItems + ")";
    }

    public LockdownAuthConfigModel(DirectoriesItem directoriesItem, ArrayList<HomeScreenItem> homeScreenItems) {
        Intrinsics.checkNotNullParameter(directoriesItem, "directoriesItem");
        Intrinsics.checkNotNullParameter(homeScreenItems, "homeScreenItems");
        this.directories = directoriesItem;
        this.homeScreens = homeScreenItems;
    }

    public LockdownAuthConfigModel(DirectoriesItem directoriesItem, ArrayList homeScreenItems, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Builds a default DirectoriesItem with mask 3 instead of passing null, which the main
        // constructor would reject.
        this((i & 1) != 0 ? new DirectoriesItem(null, null, 3, null) : directoriesItem, (i & 2) != 0 ? new ArrayList() : homeScreenItems);
    }
}
