/*
 * Builds lockdown event messages as JSON strings. Each builder fills a payload object with keys
 * for its event kind. buildEvent then wraps the payload in an envelope carrying EventType (the
 * type's id), Timestamp and the payload as EventValue. The removal event builds its own envelope
 * because its EventValue can be a plain string. The two static helpers that take a mask fill in an
 * omitted argument before delegating. All instance calls go through the single shared instance.
 */
package lockdown;

import app.lockdown.LockdownUserDetails;
import battery.BatteryChargingInfo;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import lockdown.auth.LockdownReason;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class LockdownEventBuilder {
    /**
     * The constructor is private, so this is the only instance, and buildSpeedEvent uses it.
     */
    public static final LockdownEventBuilder instance = new LockdownEventBuilder();

    private LockdownEventBuilder() {}
    
    /**
     * Puts the per-event payload under "EventValue", next to the type id and the timestamp. The
     * returned string is the whole event.
     */
    private final String buildEvent(LockdownEventType lockdownEventType, long timestamp, JsonObject deviceSnapshot) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("EventType", lockdownEventType.getEventTypeId());
        envelope.addProperty("Timestamp", timestamp);
        envelope.add("EventValue", deviceSnapshot);
        String json = envelope.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }
    
    /**
     * Default-argument bridge. Bit 4 of mask set means higherPriorityApplied was not passed, so no removal reason is
     * written. Other bits and obj are ignored.
     */
    public static String buildEventWithRemovalDefault(LockdownEventBuilder lockdownEventBuilder, LockdownEventType lockdownEventType, long timestamp, boolean higherPriorityApplied, int mask, Object obj){
        if((mask&4) != 0) {higherPriorityApplied = false;}
        return lockdownEventBuilder.buildEventWithRemoval(lockdownEventType, timestamp, higherPriorityApplied);
    }
    
    /**
     * The duration key depends on the type. LOCKDOWN_SPEED_REMOVED writes DeActivationDuration,
     * and every other type writes ActivationDuration. Example: a removed event with timeInSec 30
     * gives {"DesignatedSpeed":..,"DeviceSpeed":..,"DeActivationDuration":30}.
     */
    public static final String buildSpeedEvent(LockdownEventType lockdownEventType, float deviceSpeed, float designatedSpeed, long timeInSec, long eventTimeStamp) {
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        JsonObject deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("DesignatedSpeed", designatedSpeed);
        deviceSnapshot.addProperty("DeviceSpeed", deviceSpeed);
        if(LockdownEventType.LOCKDOWN_SPEED_REMOVED == lockdownEventType){
            deviceSnapshot.addProperty("DeActivationDuration", timeInSec);
        }
        else{
            deviceSnapshot.addProperty("ActivationDuration", timeInSec);
        }
        return instance.buildEvent(lockdownEventType, eventTimeStamp, deviceSnapshot);
    }
    
    /**
     * Bit 16 of mask means the reason was not passed. The resulting null reason leaves "FailureReason"
     * out of the payload.
     */
    public static String buildUserLoginEventDefault(LockdownEventBuilder lockdownEventBuilder, LockdownUserDetails lockdownUserDetails, LockdownEventType lockdownEventType, long timestamp, String methodName, String reason, int mask, Object obj) {
        if ((mask & 16) != 0) {    reason = null;    }
        return lockdownEventBuilder.buildUserLoginEvent(lockdownUserDetails, lockdownEventType, timestamp, methodName, reason);
    }
    
    /**
     * Argument order is deviceLevel first, then thresholdLevel, the reverse of the order the keys
     * are written.
     */
    public final String buildBatteryLevelEvent(LockdownEventType lockdownEventType, int deviceLevel, int thresholdLevel, long timestamp) {
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        JsonObject deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("ThresholdBatteryLevel", thresholdLevel);
        deviceSnapshot.addProperty("DeviceBatteryLevel", deviceLevel);
        return buildEvent(lockdownEventType, timestamp, deviceSnapshot);
    }
    
    /**
     * The power source goes into the payload as its getValue() result, not the object. Level,
     * charging and docked state come straight from the info item.
     */
    public final String buildBatteryChargingEvent(BatteryChargingInfo batteryChargingInfo, long timestamp, LockdownEventType lockdownEventType) {
        Intrinsics.checkNotNullParameter(batteryChargingInfo, "batteryChargingInfoItem");
        Intrinsics.checkNotNullParameter(lockdownEventType, "eventType");
        JsonObject deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("IsCharging", batteryChargingInfo.isCharging());
        deviceSnapshot.addProperty("Level", batteryChargingInfo.getLevel());
        deviceSnapshot.addProperty("PowerSource", batteryChargingInfo.getPowerSource().getValue());
        deviceSnapshot.addProperty("IsDocked", batteryChargingInfo.isDocked());
        return buildEvent(lockdownEventType, timestamp, deviceSnapshot);
    }
    
    public final String buildCellularEvent(LockdownEventType lockdownEventType, String deviceCellular, List<String> designatedCellular, long timestamp) {
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        Intrinsics.checkNotNullParameter(deviceCellular, "deviceCellular");
        Intrinsics.checkNotNullParameter(designatedCellular, "designatedCellular");
    
        JsonObject deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("DeviceCellular", deviceCellular);
        JsonArray jsonArray = new JsonArray();
    
        // The designated list is copied in order. An empty list gives "DesignatedCellular":[].
        for (String item : designatedCellular) {
            jsonArray.add(item);
        }
    
        deviceSnapshot.add("DesignatedCellular", jsonArray);
        return buildEvent(lockdownEventType, timestamp, deviceSnapshot);
    }
    
    /**
     * The app's display name goes under "Name" and its id under "Id".
     */
    public final String buildAppEvent(String name, String appId, LockdownEventType lockdownEventType, long timestamp) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
    
        JsonObject deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("Name", name);
        deviceSnapshot.addProperty("Id", appId);
    
        return buildEvent(lockdownEventType, timestamp, deviceSnapshot);
    }
    
    /**
     * This is the only synchronized builder. It writes EventType and Timestamp itself instead of
     * calling buildEvent, because buildEvent only accepts an object payload.
     */
    public final synchronized String buildEventWithRemoval(LockdownEventType lockdownEventType, long timestamp, boolean higherPriorityApplied) {
        JsonObject deviceSnapshot;
    
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("EventType", lockdownEventType.getEventTypeId());
        deviceSnapshot.addProperty("Timestamp", timestamp);
        // With higherPriorityApplied, "EventValue" holds "RemovalReason" = "HigherPriorityLockdownApplied". Without
        // it, "EventValue" is an empty string, so readers must accept both shapes.
        if (higherPriorityApplied) {
            JsonObject eventValue = new JsonObject();
            eventValue.addProperty("RemovalReason", "HigherPriorityLockdownApplied");
            deviceSnapshot.add("EventValue", eventValue);
        } else {
            deviceSnapshot.addProperty("EventValue", "");
        }
        String json = deviceSnapshot.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }
    
    /**
     * Latitude and longitude arrive as strings, so they are written as JSON strings, not numbers.
     */
    public final String buildGeofenceEvent(LockdownEventType lockdownEventType, String geofenceName , String deviceLatitude, String deviceLongitude , long timestamp) {
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        Intrinsics.checkNotNullParameter(geofenceName, "geofenceName");
        Intrinsics.checkNotNullParameter(deviceLatitude, "deviceLatitude");
        Intrinsics.checkNotNullParameter(deviceLongitude, "deviceLongitude");
    
        JsonObject deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("GeofenceName", geofenceName);
        deviceSnapshot.addProperty("DeviceLatitude", deviceLatitude);
        deviceSnapshot.addProperty("DeviceLongitude", deviceLongitude);
        return buildEvent(lockdownEventType, timestamp, deviceSnapshot);
    }
    
    /**
     * Only reason may be null. When it is null, "FailureReason" is left out, as for a successful
     * login. IdpType is taken from the user's directory type.
     */
    public final String buildUserLoginEvent(LockdownUserDetails lockdownUserDetailsItem, LockdownEventType lockdownEventType, long timestamp, String methodName, String reason) {
        Intrinsics.checkNotNullParameter(lockdownUserDetailsItem, "lockdownUserDetailsItem");
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        Intrinsics.checkNotNullParameter(methodName, "methodName");
        JsonObject deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("UserRId", lockdownUserDetailsItem.getUserRId());
        deviceSnapshot.addProperty("FirstName", lockdownUserDetailsItem.getFirstName());
        deviceSnapshot.addProperty("LastName", lockdownUserDetailsItem.getLastName());
        deviceSnapshot.addProperty("UserName", lockdownUserDetailsItem.getUserName());
        deviceSnapshot.addProperty("Email", lockdownUserDetailsItem.getEmail());
        deviceSnapshot.addProperty("GroupName", lockdownUserDetailsItem.getGroupName());
        deviceSnapshot.addProperty("IdpType", lockdownUserDetailsItem.getDirectoryType());
        deviceSnapshot.addProperty("LoginMethod", methodName);
        if (reason != null) {
            deviceSnapshot.addProperty("FailureReason", reason);
        }
        return buildEvent(lockdownEventType, timestamp, deviceSnapshot);
    }
    
    /**
     * Unlike the login builder, the reason here is required and checked. Its getValue() is written
     * under "LogoutType".
     */
    public final String buildUserLogoutEvent(LockdownUserDetails lockdownLoggedInUserDetails, LockdownEventType lockdownEventType, long timestamp, LockdownReason lockdownReason) {
        Intrinsics.checkNotNullParameter(lockdownLoggedInUserDetails, "lockdownLoggedInUserDetails");
        Intrinsics.checkNotNullParameter(lockdownEventType, "lockdownEventType");
        Intrinsics.checkNotNullParameter(lockdownReason, "logoutType");
        JsonObject deviceSnapshot = new JsonObject();
        deviceSnapshot.addProperty("UserRId", lockdownLoggedInUserDetails.getUserRId());
        deviceSnapshot.addProperty("FirstName", lockdownLoggedInUserDetails.getFirstName());
        deviceSnapshot.addProperty("LastName", lockdownLoggedInUserDetails.getLastName());
        deviceSnapshot.addProperty("UserName", lockdownLoggedInUserDetails.getUserName());
        deviceSnapshot.addProperty("Email", lockdownLoggedInUserDetails.getEmail());
        deviceSnapshot.addProperty("GroupName", lockdownLoggedInUserDetails.getGroupName());
        deviceSnapshot.addProperty("IdpType", lockdownLoggedInUserDetails.getDirectoryType());
        deviceSnapshot.addProperty("LogoutType", lockdownReason.getValue());
    
        return buildEvent(lockdownEventType, timestamp, deviceSnapshot);
    }
}
