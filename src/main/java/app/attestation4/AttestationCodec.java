/*
 * Converts attestation results to and from one string made of the status's legacy database key, a
 * colon and the message. Parsing picks the status whose key starts the string and removes the key
 * and separator. Null, empty or unrecognised input gives an empty AttestationResult. Serialising a
 * NO_RESULT status gives an empty string.
 */
package app.attestation4;

import static app.attestation.AttestationStatus.ATTESTATION_STATEMENT;
import static app.attestation.AttestationStatus.GOOGLE_API_ERROR;
import static app.attestation.AttestationStatus.INTERNAL_ERROR;
import static app.attestation.AttestationStatus.NO_RESULT;

import app.attestation.AttestationResult;
import app.attestation.AttestationStatus;

final class AttestationCodec
{
    private static final String SEPARATOR = ":";

    private AttestationCodec()
    {
    }

    static AttestationResult parse(String raw)
    {
        if (raw == null || raw.isEmpty())
        {
            return new AttestationResult();
        }

        return parseLegacy(raw);
    }

    private static AttestationResult parseLegacy(String raw)
    {
        // Keys are tested in this order, so if one key were a prefix of another, the earlier
        // status would win.
        if (raw.startsWith(ATTESTATION_STATEMENT.getLegacyDatabaseKey()))
        {
            return new AttestationResult(ATTESTATION_STATEMENT, stripKey(ATTESTATION_STATEMENT, raw));
        }

        if (raw.startsWith(INTERNAL_ERROR.getLegacyDatabaseKey()))
        {
            return new AttestationResult(INTERNAL_ERROR, stripKey(INTERNAL_ERROR, raw));
        }
        if (raw.startsWith(GOOGLE_API_ERROR.getLegacyDatabaseKey()))
        {
            // A Google API error stores its status code as text. A non-numeric remainder makes
            // Integer.parseInt throw NumberFormatException out of parse.
            int statusCode = Integer.parseInt(stripKey(GOOGLE_API_ERROR, raw));
            return new AttestationResult(GOOGLE_API_ERROR, statusCode);
        }
        return new AttestationResult();
    }

    static String serialize(AttestationResult result)
    {
        if (NO_RESULT == result.getStatus())
        {
            return "";
        }
        // The message follows the first separator. A message that itself contains ':' survives
        // parsing, because stripKey removes only the leading key and one separator.
        return result.getStatus().getLegacyDatabaseKey() + SEPARATOR + result.getMessage();
    }

    /**
     * The key plus separator is removed first, and a bare key without separator is also accepted.
     * Other strings are returned unchanged. For example, with key K, the input "K:a:b" gives
     * "a:b".
     */
    private static String stripKey(AttestationStatus status, String raw)
    {
        if (raw.startsWith(status.getLegacyDatabaseKey() + SEPARATOR))
        {
            return raw.substring(status.getLegacyDatabaseKey().length() + 1);
        }
        if (raw.startsWith(status.getLegacyDatabaseKey()))
        {
            return raw.substring(status.getLegacyDatabaseKey().length());
        }
        return raw;
    }
}
