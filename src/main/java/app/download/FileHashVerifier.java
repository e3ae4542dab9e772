package app.download;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks a downloaded file against the hash the server gave for it (hexadecimal, either case).
 * A file without a hash passes. The algorithm is the given one ("SHA-256", "SHA256", "MD5"), or,
 * when none is given, the one whose digest has the hash's length (MD5, SHA-1, SHA-256, SHA-512).
 */
public class FileHashVerifier {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileHashVerifier.class);

    public boolean verifyChecksum(String filePath, String hash, String hashAlgorithm) {
        if (hash == null || hash.isEmpty()) {
            return true;
        }
        String algorithm = algorithmFor(hashAlgorithm, hash);
        if (algorithm == null) {
            LOGGER.error("No hash algorithm for {} ('{}')", filePath, hashAlgorithm);
            return false;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            boolean matches = hex.toString().equalsIgnoreCase(hash.trim());
            if (!matches) {
                LOGGER.warn("{} hash of {} is {}, expected {}", algorithm, filePath, hex, hash);
            }
            return matches;
        } catch (IOException | NoSuchAlgorithmException e) {
            LOGGER.error("Cannot hash {}", filePath, e);
            return false;
        }
    }

    private static String algorithmFor(String hashAlgorithm, String hash) {
        if (hashAlgorithm != null && !hashAlgorithm.isEmpty()) {
            String name = hashAlgorithm.trim().toUpperCase(Locale.ROOT);
            if (name.startsWith("SHA") && !name.startsWith("SHA-")) {
                name = "SHA-" + name.substring(3);
            }
            return name;
        }
        switch (hash.trim().length()) {
            case 32:
                return "MD5";
            case 40:
                return "SHA-1";
            case 64:
                return "SHA-256";
            case 128:
                return "SHA-512";
            default:
                return null;
        }
    }
}
