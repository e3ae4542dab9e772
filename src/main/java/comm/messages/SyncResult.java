package comm.messages;

import java.util.Map;

import app.messagebus.MessageBundle;
import app.util2.Preconditions2;
import strings.StringKey;
import strings.StringRetriever;

/**
 * Response result code from server on comm message post request.
 * This enum collects all used error code values and corresponding messages.
 * It also collects possible additional error data values.
 */
public enum SyncResult
{
    /**
     * Codes fall into groups: -1 unknown, 0 ok, 1 unsupported, 100–115 server errors, 300–312
     * authentication and 400–407 enrollment. The last argument tells the caller whether to drop
     * the connection. Codes must stay unique because lookup returns the first match.
     */
    UNKNOWN (-1, "<unknown>", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_OK (0,  "ok", StringKey.SERVER_ERROR_OK, false),
    UNSUPPORTED (1,  "unsupported", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_ERROR_BAD_RESPONSE (100,  "bad response", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_ERROR_DUPLICATE_ID (101,  "duplicate id", StringKey.SERVER_ERROR_DUPLICATE_ID, true),
    SYNC_RESULT_ERROR_UNKNOWN_CLASS (102,  "unknown class", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_ERROR_INVALID_VERSION (103,  "invalid version", StringKey.SERVER_ERROR_INVALID_VERSION, true),
    SYNC_RESULT_ERROR_INVALID_MESSAGE (104,  "invalid message", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_ERROR_DB (105,  "server database error", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_ERROR_NONACTIVE (106,  "device disabled", StringKey.SERVER_ERROR_DEVICE_DISABLED, true),
    SYNC_RESULT_ERROR_LICENCE (107,  "license required", StringKey.SERVER_ERROR_LICENSE_ERROR, true),
    SYNC_RESULT_ERROR_WRONG_SITE (108,  "wrong site", StringKey.SERVER_ERROR_WRONG_SITE, true),
    SYNC_RESULT_BAD_SNAPSHOT (109,  "bad snapshot", StringKey.DUMMY_STRING, false),
    /**
     * A null meaning makes getMeaning fall back to the constant's name.
     */
    SYNC_RESULT_ERROR_INVALID_ANDROID_PLATFORM_SIGNATURE (114,  null, StringKey.SERVER_ERROR_UPGRADE_AGENT_NOT_FOUND, true),
    SYNC_RESULT_ERROR_INVALID_OS_VERSION (115,  null, StringKey.SERVER_ERROR_WRONG_OS_VERSION, true),
    SYNC_RESULT_AUTH_FAIL (300,  "auth failed", StringKey.SERVER_ERROR_AUTH_FAILED, false),
    SYNC_RESULT_AUTH_PASSWORD_EXPIRED (301,  "pass expired", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_AUTH_CANT_CHANGE_PASSWORD (302,  "can't change password", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_AUTH_BAD_PASSWORD (303,  "bad password", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_AUTH_REFUSED (304,  "auth refused", StringKey.SERVER_ERROR_AUTH_REFUSED, true),
    SYNC_RESULT_AUTH_DEFERRED (305,  "auth deferred", StringKey.DUMMY_STRING, true),
    SYNC_RESULT_AUTH_SIMPLE_FAIL (306,  "simple auth failed", StringKey.SERVER_ERROR_AUTH_SIMPLE_FAILED, false),
    SYNC_RESULT_AUTH_SIMPLE_REQUIRED (307,  "simple auth required", StringKey.SERVER_ERROR_AUTH_REQUIRED, false),
    SYNC_RESULT_AUTH_REQUIRED (308,  null, StringKey.SERVER_ERROR_AUTH_REQUIRED, false),
    SYNC_RESULT_AUTH_SSO_REQUIRED (311,  null, StringKey.SERVER_ERROR_AUTH_REQUIRED, false),
    SYNC_RESULT_AUTH_SSO_OR_LDAP_REQUIRED (312,  null, StringKey.SERVER_ERROR_AUTH_REQUIRED, false),
    SYNC_ENROLLMENT_ID_NOT_FOUND (400,  "enrollment failed", StringKey.ENROLLMENT_ID_NOT_FOUND, true),
    SYNC_ENROLLMENT_OK (401,  "enrollment passed", StringKey.SERVER_ERROR_ENROLLMENT_PASSED, false),
    SYNC_ENROLLMENT_SNAPSHOT_ERROR (402,  null, StringKey.ENROLLMENT_ID_NOT_FOUND, false),
    SYNC_ENROLLMENT_VERSION_ERROR (403,  null, StringKey.ENROLLMENT_ID_NOT_FOUND, true),
    SYNC_ENROLLMENT_METHOD_MISMATCH (404,  null, StringKey.SERVER_ERROR_ENROLLMENT_METHOD_MISMATCH, true),
    SYNC_ENROLLMENT_DEVICEID_CHANGE (405,  null, StringKey.SERVER_ERROR_ENROLLMENT_DEVICE_ID_CHANGE, false),
    SYNC_ENROLLMENT_ATTESTATION_REQUEST (406,  null, StringKey.SERVER_ERROR_ENROLLMENT_ATTESTATION_REQUEST, false),
    SYNC_ENROLLMENT_ATTESTATION_FAILED (407,  null, StringKey.SERVER_ERROR_ENROLLMENT_ATTESTATION_FAILED, false);

    /**Message container field name used to store this SyncResult code value in a MessageBundle. */
    public static final String CODE_BUNDLE_KEY = SyncResult.class.getSimpleName ();

    private final int error;
    private final String meaning;
    private final StringKey message;
    /**
     * Held on the enum constant, which has a single instance, so a map set for one result is seen
     * by every later user of that constant until replaced.
     */
    private transient Map<String,String> extraData;
    final private boolean disconnect;

    private SyncResult (int error, String meaning, StringKey message, boolean disconnect)
    {
        this.error = error;
        this.meaning = meaning;
        this.message = message;
        this.disconnect = disconnect;
    }

    public int getError ()
    {
        return error;
    }

    public String getExtraData (String key)
    {
    	// Requires setExtraData to have been called first. With no map set, this throws
    	// NullPointerException.
    	return extraData.get(key);
    }

    public String getMeaning ()
    {
        // Constants declared with a null meaning return their enum name here, for example
        // "SYNC_RESULT_AUTH_REQUIRED".
        if (meaning != null)
        {
            return meaning;
        }

        return toString ();
    }

    /**
     * Get the localized message explaining this error state.
     * @param retriever StringRetriever providing access to strings for current locale.
     * @return String containing localized user readable message.
     */
    public String getMessage (StringRetriever retriever)
    {
        return retriever.getString (message);
    }

    public void setExtraData (Map<String, String> extraData)
    {
        this.extraData = extraData;
    }

    public boolean shouldDisconnect ()
    {
        // True for most error codes. False for OK, bad snapshot, auth fail, simple auth fail, the
        // auth-required codes and several enrollment results.
        return disconnect;
    }

    /**
     * Get SyncResult information from information contained in a bundle.
     * This looks up CODE_BUNDLE_KEY value from bundle and converts it to corresponding SyncResult value.
     * @param messageData Bundle of message data we want to parse
     * @return SyncResult parsed from message data
     */
    public static SyncResult fromMessageData (MessageBundle messageData)
    {
        Preconditions2.checkNotNullWithMessage (messageData, "messageData parameter can't be null.");

        // Pairs with toMessageData: same key, raw int code.
        return getErrorFromCode (messageData.getInt (CODE_BUNDLE_KEY));
    }

    /**
     * Linear scan in declaration order. A code with no match maps to UNSUPPORTED, not UNKNOWN. For
     * example, 999 gives UNSUPPORTED and -1 gives UNKNOWN.
     */
    public static SyncResult getErrorFromCode (int code)
    {
        for (SyncResult error : values ())
        {
            if (error.getError () == code)
            {
                return error;
            }
        }

        return UNSUPPORTED;
    }

    /**
     * Embed SyncResult information to a bundle so it's ready for transfer.
     * This writes CODE_BUNDLE_KEY to bundle and associates the error code value to it. This makes it possible to retrieve the SyncResult
     * code from the bundle.
     * @return SyncResult stored in Bundle
     */
    public MessageBundle toMessageData ()
    {
        MessageBundle messageData = new MessageBundle ();

        // Only the numeric code is written. Extra data is not put in the bundle.
        messageData.putInt (CODE_BUNDLE_KEY, error);

        return messageData;
    }

}
