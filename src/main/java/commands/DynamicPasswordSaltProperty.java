/*
 * Adapts the dynamic admin password hashing salt getter and setter of an AdminModeStorage into a
 * Kotlin mutable property reference, so the salt can be read or written through the generic
 * property get and set calls.
 */
package commands;

import kotlin.jvm.internal.MutablePropertyReference0Impl;
import net.quaritor.mobicontrol.admin.AdminModeStorage;

/**
 * The receiver must be an AdminModeStorage, or the casts in get and set fail.
 */
final class DynamicPasswordSaltProperty extends MutablePropertyReference0Impl {
    DynamicPasswordSaltProperty(final Object receiver) {
        super(receiver, AdminModeStorage.class, "dynamicAdminPasswordHashingSalt",
                "getDynamicAdminPasswordHashingSalt()Ljava/lang/String;", 0);
    }

    @Override
    public Object get() {
        return ((AdminModeStorage) receiver).getDynamicAdminPasswordHashingSalt();
    }

    @Override
    public void set(final Object value) {
        ((AdminModeStorage) receiver).setDynamicAdminPasswordHashingSalt((String) value);
    }
}
