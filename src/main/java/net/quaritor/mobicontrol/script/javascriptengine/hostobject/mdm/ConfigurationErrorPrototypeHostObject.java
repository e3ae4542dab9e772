/*
 * Injectable prototype for the MdmConfigurationError script class. It hands the
 * ConfigurationErrorHostObject class, the shared script name and the host object map to the base
 * prototype. The Companion, like its counterpart on the error class, has no members.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.mdm;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

public final class ConfigurationErrorPrototypeHostObject extends BaseClassPrototypeHostObject<ConfigurationErrorHostObject> {

    /**
     * Reuses the error class constant so the prototype and its instances can never drift to
     * different script names.
     */
    public static final String JAVASCRIPT_CLASS_NAME = ConfigurationErrorHostObject.JAVASCRIPT_CLASS_NAME;
    public static final Companion Companion = new Companion();

    @Inject
    public ConfigurationErrorPrototypeHostObject(final @HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(ConfigurationErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
