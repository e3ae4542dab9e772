/*
 * Adapts the admin password hashing salt getter and setter of an AdminModeStorage into a Kotlin
 * mutable property reference, so the salt can be read or written through the generic property get
 * and set calls.
 */
package commands;

import kotlin.jvm.internal.MutablePropertyReference0Impl;
import net.quaritor.mobicontrol.admin.AdminModeStorage;

/**
 * The receiver must be an AdminModeStorage, or the casts in get and set fail.
 */
final class AdminPasswordSaltProperty extends MutablePropertyReference0Impl {
    AdminPasswordSaltProperty(final Object receiver) {
        super(receiver, AdminModeStorage.class, "adminPasswordHashingSalt",
                "getAdminPasswordHashingSalt()Ljava/lang/String;", 0);
    }

    @Override
    public Object get() {
        return ((AdminModeStorage) receiver).getAdminPasswordHashingSalt();
    }

    @Override
    public void set(final Object value) {
        ((AdminModeStorage) receiver).setAdminPasswordHashingSalt((String) value);
    }
}
