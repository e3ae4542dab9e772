package app.lockdown.events;

import app.lockdown.LockdownAuthEvent;
import app.lockdown.LockdownSyncUserDetails;

import ub.g_2;
import ub.j_2;
import ub.m_2;
import ub.o_2;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless serializer used through INSTANCE. It turns sync details into stored event JSON and
 * stored events into upload arrays.
 */
public final class LockdownEventJson {

    public static final LockdownEventJson INSTANCE = new LockdownEventJson();

    private static final Logger logger = LoggerFactory.getLogger(LockdownEventJson.class);

    private LockdownEventJson() {
    }

    /**
     * Returns null for empty data or for any exception thrown by the parse, which is logged at
     * debug level. json must be non-null because length() runs outside the try.
     */
    private m_2 parseAuthData(String json) {
        if (json.length() <= 0) return null;
        try {
            return o_2.f(json).q();
        } catch (Exception ex) {
            logger.debug("Failed to parse lockdown auth event data", ex);
            return null;
        }
    }

    /**
     * Returns null when the event data is empty, cannot be parsed, or has no DirectoryType member.
     */
    public String getDirectoryType(LockdownAuthEvent lockdownUserAuthEvent) {
        j_2 directoryType;
        m_2 jsonObject = parseAuthData(lockdownUserAuthEvent.getEventData());
        if (jsonObject != null) {
            directoryType = jsonObject.H("DirectoryType");
        } else {
            directoryType = null;
        }
        if (directoryType != null) {
            return directoryType.v();
        } else {
            return null;
        }
    }

    /**
     * These keys must stay in step with toSyncJsonArray, which writes the same eleven fields in
     * the same order.
     */
    public String toEventJson(LockdownSyncUserDetails details) {
        m_2 jsonObject = new m_2();
        jsonObject.E("EventType", details.getEventType());
        jsonObject.E("Timestamp", details.getTimestamp());
        jsonObject.E("UserRId", details.getUserRId());
        jsonObject.E("FirstName", details.getFirstName());
        jsonObject.E("LastName", details.getLastName());
        jsonObject.E("UserName", details.getUserName());
        jsonObject.E("Email", details.getEmail());
        jsonObject.E("GroupName", details.getGroupName());
        jsonObject.E("GroupRId", details.getGroupRId());
        jsonObject.E("DirectoryRefId", details.getDirectoryRefId());
        jsonObject.E("DirectoryType", details.getDirectoryType());
        String jsonObject2 = jsonObject.toString();
        return jsonObject2;
    }

    public String toEventJsonArray(LinkedList<LockdownAuthEvent> lockdownUserAuthEventList) {
        // An empty list gives an empty string, not "[]", so callers must treat "" as "nothing to
        // send".
        if (lockdownUserAuthEventList.isEmpty()) return "";
        g_2 jsonArray = new g_2();
        for (LockdownAuthEvent lockdownUserAuthEvent : lockdownUserAuthEventList) {
            // For an event whose data is empty or cannot be parsed, the null from parseAuthData is
            // passed to the array.
            jsonArray.E(INSTANCE.parseAuthData(lockdownUserAuthEvent.getEventData()));
        }
        String jsonArray2 = jsonArray.toString();
        return jsonArray2;
    }

    public String toSyncJsonArray(LinkedList<LockdownSyncUserDetails> lockdownSyncUserDetailsList) {
        if (lockdownSyncUserDetailsList.isEmpty()) return "";
        g_2 jsonArray = new g_2();
        // Builds each object with the same keys as toEventJson.
        for (LockdownSyncUserDetails lockdownSyncUserDetails : lockdownSyncUserDetailsList) {
            m_2 jsonObject = new m_2();
            jsonObject.E("EventType", lockdownSyncUserDetails.getEventType());
            jsonObject.E("Timestamp", lockdownSyncUserDetails.getTimestamp());
            jsonObject.E("UserRId", lockdownSyncUserDetails.getUserRId());
            jsonObject.E("FirstName", lockdownSyncUserDetails.getFirstName());
            jsonObject.E("LastName", lockdownSyncUserDetails.getLastName());
            jsonObject.E("UserName", lockdownSyncUserDetails.getUserName());
            jsonObject.E("Email", lockdownSyncUserDetails.getEmail());
            jsonObject.E("GroupName", lockdownSyncUserDetails.getGroupName());
            jsonObject.E("GroupRId", lockdownSyncUserDetails.getGroupRId());
            jsonObject.E("DirectoryRefId", lockdownSyncUserDetails.getDirectoryRefId());
            jsonObject.E("DirectoryType", lockdownSyncUserDetails.getDirectoryType());
            jsonArray.E(jsonObject);
        }
        String jsonArray2 = jsonArray.toString();
        return jsonArray2;
    }

}
