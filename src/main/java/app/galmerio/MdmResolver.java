/*
 * Declares a single call that resolves the current device model.
 */
package app.galmerio;

import app.policy.DeviceModel2;

public interface MdmResolver {
    DeviceModel2 resolveMdm();
}
