package signature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Default signature - actually does not have any data
 */
public final class EmptySignature implements Key {
    private static final EmptySignature EMPTY = new EmptySignature();

    private EmptySignature() {
        // Hide the constructor in favor of the static singleton.
    }

    public static EmptySignature getInstance() {
        return EMPTY;
    }

    /**
     * Adds nothing to the digest; with only one instance, the inherited identity equality makes
     * every use equal.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Intentionally empty.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
