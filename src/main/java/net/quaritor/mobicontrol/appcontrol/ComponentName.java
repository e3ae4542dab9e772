package net.quaritor.mobicontrol.appcontrol;

import java.util.Objects;

/**
 * An application component (an activity) named by its package and its class, independent of the
 * platform's ComponentName. The flattened forms are those of the platform: "package/class", and
 * "package/.Class" when the class is in the package.
 */
public final class ComponentName {

    private final String packageName;
    private final String className;

    public ComponentName(final String packageName, final String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * @return the class name relative to the package (".Main"), or the full class name when the
     * class is not in the package
     */
    public String getShortClassName() {
        if (className.startsWith(packageName) && className.length() > packageName.length()
                && className.charAt(packageName.length()) == '.') {
            return className.substring(packageName.length());
        }
        return className;
    }

    public String flattenToString() {
        return packageName + "/" + className;
    }

    public String flattenToShortString() {
        return packageName + "/" + getShortClassName();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ComponentName)) {
            return false;
        }
        final ComponentName that = (ComponentName) o;
        return Objects.equals(packageName, that.packageName) && Objects.equals(className, that.className);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, className);
    }

    @Override
    public String toString() {
        return "ComponentInfo{" + flattenToShortString() + "}";
    }
}
