/*
 * Script-facing view of one installed package, exposed as App, that reads the package name,
 * version code and version name on demand from the AppPackageInfo it wraps. Equality and hashing
 * both use the package name and version code, so two instances built separately for the same
 * package and build compare equal.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import com.google.common.base.Objects;

import net.quaritor.mobicontrol.appcontrol.AppPackageInfo;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

/**
 * Represents the App class in JavaScript.
 */
public class AppHostObject extends BaseClassHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "App";

    private final AppPackageInfo appPackageInfo;

    @JavaScriptConstructor(hidden = true)
    @SuppressWarnings("unused")
    public AppHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
        // Scripts cannot construct App directly: this hidden constructor fails as soon as it is
        // reached, so every usable instance comes from the AppPackageInfo constructor.
        throw new IllegalStateException("This hidden constructor should never be called");
    }

    public AppHostObject(final AppPackageInfo packageInfo) {
        super(JAVASCRIPT_CLASS_NAME);
        this.appPackageInfo = packageInfo;
    }

    @SuppressWarnings("UnusedDeclaration") // Used in JavaScript
    @JavaScriptGetter("packageName")
    public String getPackageName() {
        return appPackageInfo.getPackageName();
    }

    @SuppressWarnings("UnusedDeclaration") // Used in JavaScript
    @JavaScriptGetter("versionCode")
    public long getVersionCode() {
        return appPackageInfo.getVersionCode();
    }

    @SuppressWarnings("UnusedDeclaration") // Used in JavaScript
    @JavaScriptGetter("versionName")
    public String getVersionName() {
        return appPackageInfo.getVersionName();
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        final AppHostObject otherApp = (AppHostObject) other;

        // Version name plays no part here: two objects with version code 5 match even if their
        // names differ, while codes 5 and 6 do not match.
        return this.getPackageName().equals(otherApp.getPackageName()) && this.getVersionCode() == otherApp.getVersionCode();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getPackageName(), getVersionCode());
    }
}
