/*
 * Enum mapping message types sent to the DS server between integer ids and string ids. Both
 * lookups fall back to DEFAULT when nothing matches.
 */
package commands;

import app.util2.StringUtils;

/**
 * Enum, that represents types of messages sent to DS Server
 */
public enum DsMessageType {
    DEFAULT(0, "DEFAULT"),
    URGENT(1, "NOTIFY_DEVICE")
    ;

    private final int id;
    private final String dsMessageId;

    DsMessageType(int id, String dsMessageId) {
        this.id = id;
        this.dsMessageId = dsMessageId;
    }

    public static DsMessageType getDefaultMessageType() {
        return DEFAULT;
    }

    /**
     * Null input, input that is empty after trimming, or an unknown id all yield DEFAULT. Matching
     * trims the input and ignores case, so " notify_device " gives URGENT.
     */
    public static DsMessageType getMessageTypeByDsId(String dsId) {
        if ( dsId == null ) {
            return getDefaultMessageType();
        }

        String id = dsId.trim();
        if ( !StringUtils.isEmpty(id) ) {
            for (DsMessageType messageBoxType : DsMessageType.values()) {
                if (messageBoxType.getDsMessageId().equalsIgnoreCase(id)) {
                    return messageBoxType;
                }
            }
        }
        return getDefaultMessageType();
    }

    /**
     * Scans values linearly: 1 gives URGENT, while 0 or an unknown id such as 5 gives DEFAULT.
     */
    public static DsMessageType getMessageTypeById(int id) {
        for (DsMessageType messageBoxType : DsMessageType.values()) {
            if (messageBoxType.getId() == id) {
                return messageBoxType;
            }
        }
        return getDefaultMessageType();
    }

    public String getDsMessageId() {
        return dsMessageId;
    }

    public int getId() {
        return id;
    }
}
