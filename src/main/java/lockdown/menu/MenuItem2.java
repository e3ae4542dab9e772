/*
 * Immutable description of one lockdown menu entry: a display name, a parsed URI, an image name
 * and two flags. The package name is the URI host. Equality compares the flags, the name, the
 * image name and the URI's string form, with two nulls counted as equal.
 */
package lockdown.menu;

import app.codec.UriParts;

public class MenuItem2 {

    /**
     * Count of leading scheme-specific characters that getPathWithoutPrefix drops.
     */
    private static final int PACKAGE_PREFIX_LENGTH = 2;

    private static final String HTTPS_SCHEME = "https";
    private static final String HTTP_SCHEME = "http";

    private final UriParts uri;
    private final String displayName;
    private final String imageName;
    private final boolean autoLaunch;
    private final boolean singleApp;

    public MenuItem2(String displayName, UriParts uri, String imageName, boolean autoLaunch, boolean singleApp) {
        this.uri = uri;
        this.displayName = displayName;
        this.imageName = imageName;
        this.autoLaunch = autoLaunch;
        this.singleApp = singleApp;
    }


    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    private static boolean equalsNullSafe(String str1, String str2) {
        if (str1 != null) {
            return str1.equals(str2);
        }

        return str2 == null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * When this is null, saveMenuIcons skips the item.
     */
    public String getPackageName() {
        return uri.getHost();
    }

    /**
     * Drops the first two characters of the scheme-specific part; for example //com.example/start
     * becomes com.example/start. A null part, or one shorter than two characters, gives an empty
     * string.
     */
    public String getPathWithoutPrefix() {
        String schemeSpecificPart = uri.getSchemeSpecificPart();

        if (schemeSpecificPart == null || schemeSpecificPart.length() < PACKAGE_PREFIX_LENGTH) {
            return "";
        }

        return uri.getSchemeSpecificPart().substring(PACKAGE_PREFIX_LENGTH);
    }

    public String getUriString() {
        return uri.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MenuItem2 menuItem = (MenuItem2) o;

        // URIs are compared by string form, so two parts objects with the same text match.
        return autoLaunch == menuItem.autoLaunch &&
                singleApp == menuItem.singleApp &&
                equalsNullSafe(displayName, menuItem.getDisplayName()) &&
                equalsNullSafe(uri.toString(), menuItem.getUriString()) &&
                equalsNullSafe(imageName, menuItem.getImageName());
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public boolean isSingleApp() {
        return singleApp;
    }

    /**
     * Exact, case-sensitive match on http or https; a null scheme gives false.
     */
    public boolean isWebUri() {
        String scheme = getScheme();
        return HTTP_SCHEME.equals(scheme) || HTTPS_SCHEME.equals(scheme);
    }

    @Override
    public int hashCode() {
        // Seed 17 and multiplier 37; a null name or image contributes 0 and each true flag
        // contributes 1.
        int result = 17;
        result = 37 * result + (displayName == null ? 0 : displayName.hashCode());
        result = 37 * result + (imageName == null ? 0 : imageName.hashCode());
        result = 37 * result + uri.hashCode();
        result = 37 * result + (shouldAutoLaunch() ? 1 : 0);
        result = 37 * result + (isSingleApp() ? 1 : 0);
        return result;
    }

    public boolean shouldAutoLaunch() {
        return autoLaunch;
    }

    @Override
    public String toString() {
        return "displayName: " + getDisplayName()
                + ", uri: " + getUriString()
                + ", packageName: " + getPackageName()
                + ", imageName: " + getImageName()
                + ", shouldAutoLaunchFlag: " + shouldAutoLaunch()
                + ", singleApp: " + isSingleApp();
    }
}
