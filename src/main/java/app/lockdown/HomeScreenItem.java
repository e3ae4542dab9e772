/*
 * Describes one home screen as mapped by Gson: a name, an id, a template name, two
 * EnrollmentContext lists under the keys MenuItems and HiddenMenuItems, and a RecordingSession
 * under Settings. The three strings may be null. Both lists and the settings object are checked as
 * non-null by the main constructor, copy and their setters. The no-argument constructor reaches
 * the main one through the bitmask constructor, which supplies null strings, new empty lists and a
 * default-built RecordingSession. copy$default replaces only the fields whose mask bit is clear,
 * and equals, hashCode and toString cover all six fields.
 */
package app.lockdown;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HomeScreenItem {
    @SerializedName("Name")
    private String name;

    @SerializedName("HomeScreenId")
    private String homeScreenId;

    @SerializedName("MenuItems")
    private ArrayList<EnrollmentContext> menuItems;

    @SerializedName("HiddenMenuItems")
    private ArrayList<EnrollmentContext> hiddenMenuItems;

    @SerializedName("Settings")
    private RecordingSession settings;

    @SerializedName("TemplateName")
    private String templateName;

    public HomeScreenItem() {
        // Mask 63 is binary 111111, so all six bits are set and every argument is replaced by its
        // default.
        this(null, null, null, null, null, null, 63, null);
    }


    public static HomeScreenItem copy$default(
            HomeScreenItem homeScreenItem,
            String name,
            String homeScreenId,
            ArrayList menuItems,
            ArrayList hiddenMenuItems,
            RecordingSession settingsItem,
            String templateName,
            int i,
            Object obj) {
        // Bits 1, 2, 4, 8, 16 and 32 map to name, homeScreenId, menuItems, hiddenMenuItems,
        // settings and templateName. A set bit takes the source's value. For example, mask 62
        // keeps everything from the source except name, which comes from the argument.
        if ((i & 1) != 0) {
            name = homeScreenItem.name;
        }
        if ((i & 2) != 0) {
            homeScreenId = homeScreenItem.homeScreenId;
        }
        if ((i & 4) != 0) {
            menuItems = homeScreenItem.menuItems;
        }
        if ((i & 8) != 0) {
            hiddenMenuItems = homeScreenItem.hiddenMenuItems;
        }
        if ((i & 16) != 0) {
            settingsItem = homeScreenItem.settings;
        }
        if ((i & 32) != 0) {
            templateName = homeScreenItem.templateName;
        }
        return homeScreenItem.copy(name, homeScreenId, menuItems, hiddenMenuItems, settingsItem, templateName);
    }

    public final String component1() {
        return this.name;
    }

    public final String component2() {
        return this.homeScreenId;
    }

    public final ArrayList<EnrollmentContext> component3() {
        return this.menuItems;
    }

    public final ArrayList<EnrollmentContext> component4() {
        return this.hiddenMenuItems;
    }

    public final RecordingSession component5() {
        return this.settings;
    }

    public final String component6() {
        return this.templateName;
    }

    public final HomeScreenItem copy(
            String name,
            String homeScreenId,
            ArrayList<EnrollmentContext> menuItems,
            ArrayList<EnrollmentContext> hiddenMenuItems,
            RecordingSession settingsItem,
            String templateName) {
        // copy checks the same three arguments as the main constructor, so a null list or settings
        // object fails here before any instance is built.
        Intrinsics.checkNotNullParameter(menuItems, "menuItems");
        Intrinsics.checkNotNullParameter(hiddenMenuItems, "hiddenMenuItems");
        Intrinsics.checkNotNullParameter(settingsItem, "settingsItem");
        return new HomeScreenItem(name, homeScreenId, menuItems, hiddenMenuItems, settingsItem, templateName);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HomeScreenItem)) {
            return false;
        }
        HomeScreenItem homeScreenItem = (HomeScreenItem) obj;
        return Intrinsics.areEqual(this.name, homeScreenItem.name)
                && Intrinsics.areEqual(this.homeScreenId, homeScreenItem.homeScreenId)
                && Intrinsics.areEqual(this.menuItems, homeScreenItem.menuItems)
                && Intrinsics.areEqual(this.hiddenMenuItems, homeScreenItem.hiddenMenuItems)
                && Intrinsics.areEqual(this.settings, homeScreenItem.settings)
                && Intrinsics.areEqual(this.templateName, homeScreenItem.templateName);
    }

    public final ArrayList<EnrollmentContext> getHiddenMenuItems() {
        return this.hiddenMenuItems;
    }

    public final String getHomeScreenId() {
        return this.homeScreenId;
    }

    public final ArrayList<EnrollmentContext> getMenuItems() {
        return this.menuItems;
    }

    public final String getName() {
        return this.name;
    }

    public final RecordingSession getSettings() {
        return this.settings;
    }

    public final String getTemplateName() {
        return this.templateName;
    }

    public int hashCode() {
        String name = this.name;
        int i = 0;
        // Folds the six fields in declaration order as h = h * 31 + fieldHash, counting a null
        // string as 0. The lists and settings are hashed without null checks because the setters
        // and constructors reject null for them.
        int hashCode = (name == null ? 0 : name.hashCode()) * 31;
        String homeScreenId = this.homeScreenId;
        // Read this expression from the inside out: name, then homeScreenId, menuItems,
        // hiddenMenuItems and settings. Each step multiplies the running value by 31 before the
        // next hash is added, and the trailing * 31 makes room for templateName.
        int partialHash =
                (this.settings.hashCode()
                                + ((this.hiddenMenuItems.hashCode()
                                                + ((this.menuItems.hashCode()
                                                                + ((hashCode
                                                                                + (homeScreenId == null
                                                                                        ? 0
                                                                                        : homeScreenId.hashCode()))
                                                                        * 31))
                                                        * 31))
                                        * 31))
                        * 31;
        String templateName = this.templateName;
        if (templateName != null) {
            i = templateName.hashCode();
        }
        // With all strings null, both lists empty (hash 1 each) and a settings hash s, the result
        // is ((1 * 31 + 1) * 31 + s) * 31 = (992 + s) * 31.
        return partialHash + i;
    }

    public final void setHiddenMenuItems(ArrayList<EnrollmentContext> hiddenMenuItems) {
        Intrinsics.checkNotNullParameter(hiddenMenuItems, "<set-?>");
        this.hiddenMenuItems = hiddenMenuItems;
    }

    public final void setHomeScreenId(String homeScreenId) {
        this.homeScreenId = homeScreenId;
    }

    public final void setMenuItems(ArrayList<EnrollmentContext> menuItems) {
        Intrinsics.checkNotNullParameter(menuItems, "<set-?>");
        this.menuItems = menuItems;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSettings(RecordingSession settings) {
        // Rejects null because hashCode calls settings.hashCode directly.
        Intrinsics.checkNotNullParameter(settings, "<set-?>");
        this.settings = settings;
    }

    public final void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String toString() {
        // Some labels differ from the field names (homeScreenID, settingsItem), so anything that
        // parses this text must use these labels.
        return "HomeScreenItem(name=" + this.name + ", homeScreenID=" + this.homeScreenId
                + ", menuItems=" + this.menuItems + ", hiddenMenuItems=" + this.hiddenMenuItems
                + ", settingsItem=" + this.settings + ", templateName=" + this.templateName + ")";
    }

    /**
     * Only the three strings may be null. The other three arguments are checked before any field
     * is assigned, so a failed check throws and no object is returned.
     */
    public HomeScreenItem(
            String name,
            String homeScreenId,
            ArrayList<EnrollmentContext> menuItems,
            ArrayList<EnrollmentContext> hiddenMenuItems,
            RecordingSession settingsItem,
            String templateName) {
        Intrinsics.checkNotNullParameter(menuItems, "menuItems");
        Intrinsics.checkNotNullParameter(hiddenMenuItems, "hiddenMenuItems");
        Intrinsics.checkNotNullParameter(settingsItem, "settingsItem");
        this.name = name;
        this.homeScreenId = homeScreenId;
        this.menuItems = menuItems;
        this.hiddenMenuItems = hiddenMenuItems;
        this.settings = settingsItem;
        this.templateName = templateName;
    }

    public HomeScreenItem(
            String name,
            String homeScreenId,
            ArrayList menuItems,
            ArrayList hiddenMenuItems,
            RecordingSession settingsItem,
            String templateName,
            int i,
            DefaultConstructorMarker defaultConstructorMarker) {
        this(
                (i & 1) != 0 ? null : name,
                (i & 2) != 0 ? null : homeScreenId,
                (i & 4) != 0 ? new ArrayList() : menuItems,
                (i & 8) != 0 ? new ArrayList() : hiddenMenuItems,
                (i & 16) != 0 ? new RecordingSession(null, null, null, null, null, null, null, null, null, null, null, 2047, null) : settingsItem,
                (i & 32) != 0 ? null : templateName);
    }
}
