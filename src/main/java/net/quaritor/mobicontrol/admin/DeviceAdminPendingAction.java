/*
 * Pending action of the device-admin type whose title and description are looked up once, at
 * construction, from the two device-admin policy string keys.
 */
package net.quaritor.mobicontrol.admin;

import strings.StringRetriever;
import strings.StringKey;

import app.pending.PendingActionType;
import app.pending.PendingAction;

public class DeviceAdminPendingAction extends PendingAction {

    public DeviceAdminPendingAction(final StringRetriever stringRetriever) {
        super(PendingActionType.DEVICE_ADMIN,
                stringRetriever.getString(StringKey.PENDING_DEVICE_ADMIN_POLICY),
                stringRetriever.getString(StringKey.PENDING_DEVICE_ADMIN_POLICY_DESCR));
    }
}
