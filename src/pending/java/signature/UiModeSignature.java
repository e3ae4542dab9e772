package signature;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.util.Util;

import app.options.f_2;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Signature which is used to make night mode theme work and trigger cache in
 * it
 */
public final class UiModeSignature implements f_2 {

    private final int uiMode;
    private final f_2 delegate;

    private UiModeSignature(int uiMode, f_2 delegate) {
        this.uiMode = uiMode;
        this.delegate = delegate;
    }

    /**
     * Creates the app version signature plus the current night mode bits of the Ui mode.
     */
    public static f_2 create(Context context) {
        f_2 appVersionSignature = AppVersionSignatures.getSignature(context);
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
    public void a(MessageDigest messageDigest) {
        delegate.a(messageDigest);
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
