/*
 * Adapts the dynamic admin password hashing algorithm getter and setter of an AdminModeStorage
 * into a Kotlin mutable property reference, so the algorithm name can be read or written through
 * the generic property get and set calls.
 */
package commands;

import kotlin.jvm.internal.MutablePropertyReference0Impl;
import net.quaritor.mobicontrol.admin.AdminModeStorage;

/**
 * The receiver must be an AdminModeStorage, or the casts in get and set fail.
 */
final class DynamicPasswordAlgorithmProperty extends MutablePropertyReference0Impl {
    DynamicPasswordAlgorithmProperty(final Object receiver) {
        super(receiver, AdminModeStorage.class, "dynamicAdminPasswordHashingAlgorithm",
                "getDynamicAdminPasswordHashingAlgorithm()Ljava/lang/String;", 0);
    }

    @Override
    public Object get() {
        return ((AdminModeStorage) receiver).getDynamicAdminPasswordHashingAlgorithm();
    }

    @Override
    public void set(final Object value) {
        ((AdminModeStorage) receiver).setDynamicAdminPasswordHashingAlgorithm((String) value);
    }
}
