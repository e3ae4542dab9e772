package lockdown;

import app.lockdown.LockdownUserDetails;
import battery.BatteryChargingInfo;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import lockdown.auth.LockdownReason;
import ub.g_2;
import ub.m_2;

/**
 * Stateless builder of event strings, used through the single instance. Every event has
 * "EventType", "Timestamp" and an "EventValue" entry.
 */
public final class LockdownEventBuilder {
    public static final LockdownEventBuilder instance = new LockdownEventBuilder();

    private LockdownEventBuilder() {}
    
    /**
     * Puts the per-event payload under "EventValue", next to the type id and the timestamp j. The
     * returned string is the whole event.
     */
    private final String buildEvent(LockdownEventType lockdownEventType, long j, m_2 deviceSnapshot) {
        m_2 deviceSnapshot2 = new m_2();
        deviceSnapshot2.D("EventType", lockdownEventType.getEventTypeId());
        deviceSnapshot2.D("Timestamp", j);
        deviceSnapshot2.A("EventValue", deviceSnapshot);
        String deviceSnapshot3 = deviceSnapshot2.toString();
        Intrinsics.checkNotNullExpressionValue(deviceSnapshot3, "toString(...)");
        return deviceSnapshot3;
    }
    
    /**
     * Default-argument bridge. Bit 4 of i set means z was not passed, so no removal reason is
     * written. Other bits and obj are ignored.
     */
    public static String buildEventWithRemovalDefault(LockdownEventBuilder lockdownEventBuilder, LockdownEventType lockdownEventType, long j, boolean z, int i, Object obj){
        if((i&4) != 0) {z = false;}
        return lockdownEventBuilder.buildEventWithRemoval(lockdownEventType, j, z);
    }
    
    /**
     * Unlike the other builders this one is static, so it reaches buildEvent through instance.
     * timeInSec is stored as given, with no unit conversion.
     */
    public static final String buildSpeedEvent(LockdownEventType lockdownEventType, float deviceSpeed, float designatedSpeed, long timeInSec, long eventTimeStamp) {
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        m_2 deviceSnapshot = new m_2();
        deviceSnapshot.D("DesignatedSpeed", designatedSpeed);
        deviceSnapshot.D("DeviceSpeed", deviceSpeed);
        // Only the removed type stores the duration under "DeActivationDuration". Every other
        // type, even an unrelated one, gets "ActivationDuration".
        if(LockdownEventType.LOCKDOWN_SPEED_REMOVED == lockdownEventType){
            deviceSnapshot.D("DeActivationDuration", timeInSec);
        }
        else{
            deviceSnapshot.D("ActivationDuration", timeInSec);
        }
        return instance.buildEvent(lockdownEventType, eventTimeStamp, deviceSnapshot);
    }
    
    /**
     * Bit 16 of i means the reason was not passed. The resulting null str2 leaves "FailureReason"
     * out of the payload.
     */
    public static String buildUserLoginEventDefault(LockdownEventBuilder lockdownEventBuilder, LockdownUserDetails lockdownUserDetails, LockdownEventType lockdownEventType, long j, String str, String str2, int i, Object obj) {
        if ((i & 16) != 0) {    str2 = null;    }
        return lockdownEventBuilder.buildUserLoginEvent(lockdownUserDetails, lockdownEventType, j, str, str2);
    }
    
    /**
     * Argument order is device level i first, then threshold i2, the reverse of the order the keys
     * are written.
     */
    public final String buildBatteryLevelEvent(LockdownEventType lockdownEventType, int i, int i2, long j) {
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        m_2 deviceSnapshot = new m_2();
        deviceSnapshot.D("ThresholdBatteryLevel", i2);
        deviceSnapshot.D("DeviceBatteryLevel", i);
        return buildEvent(lockdownEventType, j, deviceSnapshot);
    }
    
    public final String buildBatteryChargingEvent(BatteryChargingInfo batteryChargingInfo, long j, LockdownEventType lockdownEventType) {
        Intrinsics.checkNotNullParameter(batteryChargingInfo, "batteryChargingInfoItem");
        Intrinsics.checkNotNullParameter(lockdownEventType, "eventType");
        m_2 deviceSnapshot = new m_2();
        deviceSnapshot.B("IsCharging", batteryChargingInfo.isCharging());
        deviceSnapshot.D("Level", batteryChargingInfo.getLevel());
        deviceSnapshot.D("PowerSource", batteryChargingInfo.getPowerSource().getValue());
        deviceSnapshot.B("IsDocked", batteryChargingInfo.isDocked());
        return buildEvent(lockdownEventType, j, deviceSnapshot);
    }
    
    public final String buildCellularEvent(LockdownEventType lockdownEventType, String deviceCellular, List<String> designatedCellular, long j) {
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        Intrinsics.checkNotNullParameter(deviceCellular, "deviceCellular");
        Intrinsics.checkNotNullParameter(designatedCellular, "designatedCellular");
    
        m_2 deviceSnapshot = new m_2();
        deviceSnapshot.E("DeviceCellular", deviceCellular);
        g_2 jsonArray = new g_2();
    
        // Entries keep the order of designatedCellular. An empty list still writes
        // "DesignatedCellular", just with no items.
        for (String item : designatedCellular) {
            jsonArray.D(item);
        }
    
        deviceSnapshot.A("DesignatedCellular", jsonArray);
        return buildEvent(lockdownEventType, j, deviceSnapshot);
    }
    
    public final String buildAppEvent(String name, String appId, LockdownEventType lockdownEventType, long j) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
    
        m_2 deviceSnapshot = new m_2();
        deviceSnapshot.E("Name", name);
        deviceSnapshot.E("Id", appId);
    
        return buildEvent(lockdownEventType, j, deviceSnapshot);
    }
    
    /**
     * Builds the envelope itself instead of calling buildEvent, because "EventValue" can be a
     * plain empty string rather than a nested payload.
     */
    public final synchronized String buildEventWithRemoval(LockdownEventType lockdownEventType, long j, boolean z) {
        m_2 deviceSnapshot;
    
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        deviceSnapshot = new m_2();
        deviceSnapshot.D("EventType", lockdownEventType.getEventTypeId());
        deviceSnapshot.D("Timestamp", j);
        // With z, "EventValue" holds "RemovalReason" = "HigherPriorityLockdownApplied". Without
        // it, "EventValue" is an empty string, so readers must accept both shapes.
        if (z) {
            m_2 deviceSnapshot2 = new m_2();
            deviceSnapshot2.E("RemovalReason", "HigherPriorityLockdownApplied");
            deviceSnapshot.A("EventValue", deviceSnapshot2);
        } else {
            deviceSnapshot.E("EventValue", "");
        }
        String deviceSnapshot3 = deviceSnapshot.toString();
        Intrinsics.checkNotNullExpressionValue(deviceSnapshot3, "toString(...)");
        return deviceSnapshot3;
    }
    
    /**
     * Coordinates are stored as the strings passed in, with no numeric parsing.
     */
    public final String buildGeofenceEvent(LockdownEventType lockdownEventType, String geofenceName , String deviceLatitude, String deviceLongitude , long j) {
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        Intrinsics.checkNotNullParameter(geofenceName, "geofenceName");
        Intrinsics.checkNotNullParameter(deviceLatitude, "deviceLatitude");
        Intrinsics.checkNotNullParameter(deviceLongitude, "deviceLongitude");
    
        m_2 deviceSnapshot = new m_2();
        deviceSnapshot.E("GeofenceName", geofenceName);
        deviceSnapshot.E("DeviceLatitude", deviceLatitude);
        deviceSnapshot.E("DeviceLongitude", deviceLongitude);
        return buildEvent(lockdownEventType, j, deviceSnapshot);
    }
    
    public final String buildUserLoginEvent(LockdownUserDetails lockdownUserDetailsItem, LockdownEventType lockdownEventType, long j, String methodName, String reason) {
        Intrinsics.checkNotNullParameter(lockdownUserDetailsItem, "lockdownUserDetailsItem");
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        Intrinsics.checkNotNullParameter(methodName, "methodName");
        m_2 deviceSnapshot = new m_2();
        deviceSnapshot.E("UserRId", lockdownUserDetailsItem.getUserRId());
        deviceSnapshot.E("FirstName", lockdownUserDetailsItem.getFirstName());
        deviceSnapshot.E("LastName", lockdownUserDetailsItem.getLastName());
        deviceSnapshot.E("UserName", lockdownUserDetailsItem.getUserName());
        deviceSnapshot.E("Email", lockdownUserDetailsItem.getEmail());
        deviceSnapshot.E("GroupName", lockdownUserDetailsItem.getGroupName());
        deviceSnapshot.E("IdpType", lockdownUserDetailsItem.getIdpType());
        deviceSnapshot.E("LoginMethod", methodName);
        // "FailureReason" is written only when a reason is given, so events without one omit the
        // key entirely.
        if (reason != null) {
            deviceSnapshot.E("FailureReason", reason);
        }
        return buildEvent(lockdownEventType, j, deviceSnapshot);
    }
    
    public final String buildUserLogoutEvent(LockdownUserDetails lockdownLoggedInUserDetails, LockdownEventType lockdownEventType, long j, LockdownReason lockdownReason) {
        Intrinsics.checkNotNullParameter(lockdownLoggedInUserDetails, "lockdownLoggedInUserDetails");
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        Intrinsics.checkNotNullParameter(lockdownReason, "logoutType");
        m_2 deviceSnapshot = new m_2();
        deviceSnapshot.E("UserRId", lockdownLoggedInUserDetails.getUserRId());
        deviceSnapshot.E("FirstName", lockdownLoggedInUserDetails.getFirstName());
        deviceSnapshot.E("LastName", lockdownLoggedInUserDetails.getLastName());
        deviceSnapshot.E("UserName", lockdownLoggedInUserDetails.getUserName());
        deviceSnapshot.E("Email", lockdownLoggedInUserDetails.getEmail());
        deviceSnapshot.E("GroupName", lockdownLoggedInUserDetails.getGroupName());
        deviceSnapshot.E("IdpType", lockdownLoggedInUserDetails.getIdpType());
        // Logout type is stored as the reason's value, not its enum name.
        deviceSnapshot.D("LogoutType", lockdownReason.getValue());
    
        return buildEvent(lockdownEventType, j, deviceSnapshot);
    }
}
