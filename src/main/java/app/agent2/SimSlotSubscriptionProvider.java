/*
 * Looks up the DeviceIdType values associated with one SIM slot index.
 */
package app.agent2;

import java.util.List;

public interface SimSlotSubscriptionProvider {
    List<DeviceIdType> getSlotSubscriptions(int slot);
}
