/*
 * Immutable value exposed to JavaScript as the class "Activity", holding one activity's package
 * name and class name. Either constructor ends in the two-string one, which passes the class name
 * to the base type before storing both fields. The getters return the stored strings under the
 * script property names className and packageName.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

public class ActivityHostObject extends BaseHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "Activity";

    private final String packageName;

    private final String className;

    public ActivityHostObject(final ComponentName activity) {
        this(activity.getPackageName(), activity.getClassName());
    }

    @SuppressWarnings("UnusedDeclaration") // Used in JavaScript
    @JavaScriptGetter("className")
    public String getActivityClassName() {
        return className;
    }

    @SuppressWarnings("UnusedDeclaration") // Used in JavaScript
    @JavaScriptGetter("packageName")
    public String getPackageName() {
        return packageName;
    }

    public ActivityHostObject(final String packageName, final String className) {
        super(JAVASCRIPT_CLASS_NAME);

        this.packageName = packageName;
        this.className = className;
    }
}
