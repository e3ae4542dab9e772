/*
 * Hashes strings, char arrays, byte arrays and streams with a MessageDigest chosen by
 * HashAlgorithm or by a raw algorithm name, and returns either raw digest bytes or a hex string
 * from StringUtils.toHex. Each method validates its input through Preconditions and creates a
 * fresh MessageDigest per call, so nothing is shared between calls. Each turns
 * NoSuchAlgorithmException into a VersionException that names the missing algorithm. The text and
 * char variants encode their input into a temporary byte array and zero that array in a finally
 * block after hashing. randomHex is separate: it hex-encodes bytes from SecureRandom.
 */
package app.util2;

import app.setup.VersionException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import net.quaritor.mobicontrol.preconditions.Preconditions;

/**
 * Utility methods for Digest.
 */
@SuppressWarnings({"PMD.CyclomaticComplexity", "PMD.SystemPrintln"})
public class DigestUtils {

    // Number of random bytes randomHex uses when given zero or a negative length.
    public static final int DEFAULT_RANDOM_LENGTH = 16;
    // Filled with the algorithm or codec name, e.g. "SHA-256" gives "SHA-256 not supported on this
    // device".
    private static final String NOT_SUPPORTED_FORMAT = "%s not supported on this device";

    private DigestUtils() {
        // prevent instantiation.
    }

    // Hashes the UTF-8 bytes of the string and returns hex. An empty string is allowed and yields
    // the digest of zero bytes.
    public static String digestString(final String inputString, final HashAlgorithm algorithm) throws
            VersionException {
        String result;
        Preconditions.checkExpression(inputString != null, "inputString parameter can't be null.");

        byte[] encoded = null;
        try {
            String currentInput = inputString == null ? "" : inputString;
            MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithmName());
            encoded = currentInput.getBytes(StandardCharsets.UTF_8);
            digest.update(encoded);
            result = StringUtils.toHex(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, algorithm.getAlgorithmName()), e);

        } finally {
            // encoded is still null when getInstance throws before encoding, so only a filled
            // array is zeroed. The plain-text bytes are wiped whether hashing succeeded or failed.
            if (encoded != null) {
                Arrays.fill(encoded, (byte) 0);
            }
        }
        return result;
    }

    // Encodes the chars with StringUtils.encodeUtf8 without building a String, then hashes the
    // bytes and wipes them. An empty array is rejected, unlike the empty string that digestString
    // accepts.
    public static String digestChars(final char[] inputCharArray, final HashAlgorithm algorithm) throws VersionException {
        String result;
        Preconditions.checkExpression((inputCharArray != null) && (inputCharArray.length > 0), "inputCharArray parameter can't be null or empty.");

        byte[] encoded = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithmName());
            encoded = StringUtils.encodeUtf8(inputCharArray);
            digest.update(encoded);
            result = StringUtils.toHex(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, algorithm.getAlgorithmName()), e);

        } catch (CharacterCodingException e) {
            // An encoding failure is reported like a missing algorithm, with "UTF-8 codec" as the
            // name in the message.
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, "UTF-8 codec"), e);

        } finally {
            if (encoded != null) {
                Arrays.fill(encoded, (byte) 0);
            }
        }

        return result;
    }

    // Feeds the arrays into one digest in argument order, so the result equals the digest of their
    // concatenation, e.g. {1,2} then {3} hashes like {1,2,3}. Returns raw bytes, not hex.
    public static byte[] digestAll(final HashAlgorithm algorithm, final byte[]... inputByteArrays) throws VersionException {
        byte[] result;
        Preconditions.checkExpression((inputByteArrays != null) && (inputByteArrays.length > 0), "inputByteArrays parameter can't be null or empty.");

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithmName());
            for (byte[] ba : inputByteArrays) {
                digest.update(ba);
            }
            result = digest.digest();

        } catch (NoSuchAlgorithmException e) {
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, algorithm.getAlgorithmName()), e);

        }
        return result;
    }


    // Drains the stream to its end and returns the raw digest bytes. The caller's stream is closed
    // here when hashing finishes normally.
    public static byte[] digestStream(
            final InputStream inputStream, final HashAlgorithm algorithm) throws VersionException, IOException {
        byte[] result;
        Preconditions.checkExpression(inputStream != null, "inputStream parameter can't be null.");

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithmName());
            // Each byte read through the DigestInputStream also updates digest, so the loop below
            // only has to drain the stream.
            DigestInputStream dis = new DigestInputStream(inputStream, digest); // Wrap the input
            // stream
            int i = 0;
            // read returns -1 at end of stream. i starts at 0 only so the loop is entered.
            while (i > -1) {
                i = dis.read();
            }
            // Yields the same MessageDigest passed to the wrapper, now holding every byte read.
            digest = dis.getMessageDigest();

            dis.close();
            inputStream.close(); // Close this stream, and the wrapped input stream
            result = digest.digest();

        } catch (NoSuchAlgorithmException e) {
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, algorithm.getAlgorithmName()), e);

        }
        return result;
    }

    // Hashes a single array and returns the raw digest. An empty array is allowed and gives the
    // digest of no input.
    public static byte[] digestBytes(final byte[] inputByteArray, final HashAlgorithm algorithm) throws VersionException {
        byte[] result;
        Preconditions.checkExpression(inputByteArray != null, "inputByteArray parameter can't be null.");

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithmName());
            digest.update(inputByteArray);
            result = digest.digest();

        } catch (NoSuchAlgorithmException e) {
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, algorithm.getAlgorithmName()), e);

        }
        return result;
    }

    // Works like digestString, but the algorithm is any name MessageDigest.getInstance accepts,
    // e.g. "SHA-256". An unknown name becomes a VersionException that quotes it.
    public static String digestStringWithAlgorithm(final String inputString, final String algorithm) throws
            VersionException {
        String result;
        Preconditions.checkExpression(inputString != null, "inputString parameter can't be null.");

        byte[] encoded = null;
        try {
            String currentInput = inputString == null ? "" : inputString;
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            encoded = currentInput.getBytes(StandardCharsets.UTF_8);
            digest.update(encoded);
            result = StringUtils.toHex(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, algorithm), e);
        } finally {
            if (encoded != null) {
                Arrays.fill(encoded, (byte) 0);
            }
        }
        return result;
    }

    // Hashes the ISO-8859-1 bytes, so "é" is the single byte 0xE9 here but two bytes under
    // digestString, which gives a different hash. Characters outside Latin-1 are encoded as "?",
    // and empty strings are rejected.
    public static String digestLatin1String(final String inputString, final HashAlgorithm algorithm) throws
            VersionException {
        String result;
        Preconditions.checkExpression((inputString != null) && !inputString.isEmpty(), "inputString parameter can't be null or empty.");

        byte[] encoded = null;
        try {
            String currentInput = inputString == null ? "" : inputString;
            MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithmName());
            encoded = currentInput.getBytes(StandardCharsets.ISO_8859_1);
            digest.update(encoded);
            result = StringUtils.toHex(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, algorithm.getAlgorithmName()), e);
        } finally {
            if (encoded != null) {
                Arrays.fill(encoded, (byte) 0);
            }
        }
        return result;

    }

    // Works like digestChars, but the bytes come from StringUtils.toBytes instead of encodeUtf8,
    // so no CharacterCodingException is handled. The bytes are still zeroed afterwards.
    public static String digestEncodedChars(final char[] inputCharArray, final HashAlgorithm algorithm) throws VersionException {
        String result;
        Preconditions.checkExpression((inputCharArray != null) && (inputCharArray.length > 0), "inputCharArray parameter can't be null or empty.");

        byte[] encoded = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithmName());
            encoded = StringUtils.toBytes(inputCharArray);
            digest.update(encoded);
            result = StringUtils.toHex(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            throw new VersionException(String.format(NOT_SUPPORTED_FORMAT, algorithm.getAlgorithmName()), e);
        } finally {
            if (encoded != null) {
                Arrays.fill(encoded, (byte) 0);
            }
        }
        return result;
    }

    // Hex-encodes length bytes from a new SecureRandom, e.g. randomHex(4) draws 4 bytes.
    // randomHex(0) and randomHex(-3) both draw DEFAULT_RANDOM_LENGTH bytes.
    public static String randomHex(final int length) {
        int finalLength = length;
        if (finalLength <= 0) {
            finalLength = DEFAULT_RANDOM_LENGTH; // 128-bits long by default.
        }
        SecureRandom random = new SecureRandom();
        byte[] value = new byte[finalLength];
        random.nextBytes(value);

        return StringUtils.toHex(value);
    }

}
