package signature;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Signature which is used to make night mode theme work and trigger cache in
 * it
 */
public final class UiModeSignature implements Key {

    private final int uiMode;
    private final Key delegate;

    private UiModeSignature(int uiMode, Key delegate) {
        this.uiMode = uiMode;
        this.delegate = delegate;
    }

    /**
     * Creates the app version signature plus the current night mode bits of the Ui mode.
     */
    public static Key create(Context context) {
        Key appVersionSignature = AppVersionSignatures.getSignature(context);
        // Masking keeps only the night-mode bits, so other uiMode changes do not produce a
        // different signature.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, appVersionSignature);
    }

    /**
     * Delegate bytes go first, then uiMode as four big-endian bytes; equals and hashCode use the
     * same two fields.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        delegate.updateDiskCacheKey(messageDigest);
        messageDigest.update(ByteBuffer.allocate(Integer.BYTES).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature other = (UiModeSignature) o;
            return uiMode == other.uiMode && delegate.equals(other.delegate);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(delegate, uiMode);
    }
}
