/*
 * Converts lockdown user data to and from JSON text with Gson, through one shared instance. Sync
 * user details become a flat object of eleven properties, either one at a time for storage or as
 * an array of objects. Stored auth events are read back by parsing their event data, either to
 * pull out the DirectoryType value or to gather the parsed objects into one array. Empty or
 * unparseable data is treated as absent rather than thrown.
 */
package app.lockdown.events;

import app.lockdown.LockdownAuthEvent;
import app.lockdown.LockdownSyncUserDetails;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockdownEventJson {

    /**
     * Shared instance; the constructor is private, so callers and toEventJsonArray all use this
     * one.
     */
    public static final LockdownEventJson INSTANCE = new LockdownEventJson();

    private static final Logger logger = LoggerFactory.getLogger(LockdownEventJson.class);

    private LockdownEventJson() {
    }

    /**
     * Returns null for an empty string and for text that fails to parse or whose root is not a
     * JSON object, because getAsJsonObject throws in that case and the throw is caught and logged
     * at debug level. For example "[1]" parses, but it is an array, so the result is null.
     */
    private JsonObject parseAuthData(String json) {
        if (json.length() <= 0) return null;
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception ex) {
            logger.debug("Failed to parse lockdown auth event data", ex);
            return null;
        }
    }

    /**
     * Null is returned when the event data does not parse to an object or has no DirectoryType
     * key. Otherwise the value is read with getAsString, so a stored number such as 3 comes back
     * as "3".
     */
    public String getDirectoryType(LockdownAuthEvent lockdownUserAuthEvent) {
        JsonElement directoryType;
        JsonObject jsonObject = parseAuthData(lockdownUserAuthEvent.getEventData());
        if (jsonObject != null) {
            directoryType = jsonObject.get("DirectoryType");
        } else {
            directoryType = null;
        }
        if (directoryType != null) {
            return directoryType.getAsString();
        } else {
            return null;
        }
    }

    /**
     * Builds one object with the same eleven keys as each element of toSyncJsonArray; a null
     * getter result is stored as a JSON null by addProperty. LockdownEventStorage.saveEvents
     * writes this text as event data, and parseAuthData later reads it back.
     */
    public String toEventJson(LockdownSyncUserDetails details) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("EventType", details.getEventType());
        jsonObject.addProperty("Timestamp", details.getTimestamp());
        jsonObject.addProperty("UserRId", details.getUserRId());
        jsonObject.addProperty("FirstName", details.getFirstName());
        jsonObject.addProperty("LastName", details.getLastName());
        jsonObject.addProperty("UserName", details.getUserName());
        jsonObject.addProperty("Email", details.getEmail());
        jsonObject.addProperty("GroupName", details.getGroupName());
        jsonObject.addProperty("GroupRId", details.getGroupRId());
        jsonObject.addProperty("DirectoryRefId", details.getDirectoryRefId());
        jsonObject.addProperty("DirectoryType", details.getDirectoryType());
        return jsonObject.toString();
    }

    /**
     * An empty list gives an empty string, not "[]". Each event's data is parsed and added in list
     * order. Data that fails to parse yields null, which JsonArray.add stores as a JSON null
     * element, so the array length equals the list size.
     */
    public String toEventJsonArray(LinkedList<LockdownAuthEvent> lockdownUserAuthEventList) {
        if (lockdownUserAuthEventList.isEmpty()) return "";
        JsonArray jsonArray = new JsonArray();
        for (LockdownAuthEvent lockdownUserAuthEvent : lockdownUserAuthEventList) {
            jsonArray.add(INSTANCE.parseAuthData(lockdownUserAuthEvent.getEventData()));
        }
        return jsonArray.toString();
    }

    /**
     * Follows the same empty-list rule as toEventJsonArray, and each element repeats the key set
     * of toEventJson.
     */
    public String toSyncJsonArray(LinkedList<LockdownSyncUserDetails> lockdownSyncUserDetailsList) {
        if (lockdownSyncUserDetailsList.isEmpty()) return "";
        JsonArray jsonArray = new JsonArray();
        for (LockdownSyncUserDetails lockdownSyncUserDetails : lockdownSyncUserDetailsList) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("EventType", lockdownSyncUserDetails.getEventType());
            jsonObject.addProperty("Timestamp", lockdownSyncUserDetails.getTimestamp());
            jsonObject.addProperty("UserRId", lockdownSyncUserDetails.getUserRId());
            jsonObject.addProperty("FirstName", lockdownSyncUserDetails.getFirstName());
            jsonObject.addProperty("LastName", lockdownSyncUserDetails.getLastName());
            jsonObject.addProperty("UserName", lockdownSyncUserDetails.getUserName());
            jsonObject.addProperty("Email", lockdownSyncUserDetails.getEmail());
            jsonObject.addProperty("GroupName", lockdownSyncUserDetails.getGroupName());
            jsonObject.addProperty("GroupRId", lockdownSyncUserDetails.getGroupRId());
            jsonObject.addProperty("DirectoryRefId", lockdownSyncUserDetails.getDirectoryRefId());
            jsonObject.addProperty("DirectoryType", lockdownSyncUserDetails.getDirectoryType());
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

}
