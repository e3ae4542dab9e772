/*
 * Converts component names between the app's own ComponentName type and the platform one, field by
 * field. Only the conversion to the platform type maps null to null.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import net.quaritor.mobicontrol.appcontrol.ComponentName;

public class ComponentNameConverter {

    public ComponentName convert(final android.content.ComponentName publicName) {
        return new ComponentName(publicName.getPackageName(), publicName.getClassName());
    }

    public android.content.ComponentName convert(final ComponentName componentName) {
        return componentName == null
                ? null
                : new android.content.ComponentName(componentName.getPackageName(), componentName.getClassName());
    }
}
