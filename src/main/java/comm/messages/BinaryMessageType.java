/*
 * Lists the payload kinds a binary message can carry, each with a fixed wire id. Ids 13 and 14
 * have no constant.
 */
package comm.messages;

public enum BinaryMessageType
{
    BT_UNKNOWN_DATA(0),
    BT_ROOT_CERT(1),
    BT_USER_LOGIN(2),
    BT_CERT_PVK(3),
    BT_CERT_PFX(4),
    BT_FILEENC_KEY(5),
    BT_SSPI_DATA(6),
    BT_STATS_REQUEST(7),
    BT_STATS_RECEIVED(8),
    BT_DEVICE_STATS(9),

    /**
     * TEM based device stats request
     */
    TEM_STATS_REQUEST(10),
    TEM_STATS_RECEIVED(11),
    TEM_DEVICE_STATS(12),
    MESSAGE_TRAIN(15);

    private int id;

    BinaryMessageType(int id)
    {
        this.id = id;
    }


    /**
     * Scans the constants in declaration order. Any unmatched id, such as 13 or 16, returns
     * BT_UNKNOWN_DATA, so the result is never null.
     */
    public static BinaryMessageType fromInt(int id)
    {
        for (BinaryMessageType eventType : BinaryMessageType.values())
        {
            if (eventType.getId() == id)
            {
                return eventType;
            }
        }

        return BT_UNKNOWN_DATA;
    }

    public int getId()
    {
        return id;
    }
}
