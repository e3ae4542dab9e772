/*
 * Registers the prototype of the script `Subscription` class. It binds the prototype to
 * `SubscriptionClassHostObject` under the same class name. It takes part in host-object injection
 * through the shared host-object map. It adds no behaviour of its own beyond the base prototype.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

public final class SubscriptionClassPrototypeHostObject extends BaseClassPrototypeHostObject<SubscriptionClassHostObject> {
    public static final Companion Companion = new Companion();

    public static final String JAVASCRIPT_CLASS_NAME = "Subscription";

    @Inject
    public SubscriptionClassPrototypeHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        // Passes the literal name "Subscription", the same value as the class's
        // `JAVASCRIPT_CLASS_NAME`. The prototype and the instances it describes therefore share
        // one script class name.
        super(SubscriptionClassHostObject.class, "Subscription", hostObjects);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
