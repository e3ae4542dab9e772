package app.download2;

import com.google.common.base.Optional;

import java.util.Locale;

/**
 * The URL schemes the downloaders tell apart.
 */
public enum UrlScheme {
    HTTP,
    HTTPS,
    FTP;

    /**
     * The scheme of the given name, ignoring case; absent for a null or unknown name.
     */
    public static Optional<UrlScheme> forName(String name) {
        if (name == null) {
            return Optional.absent();
        }
        for (UrlScheme scheme : values()) {
            if (scheme.name().equals(name.toUpperCase(Locale.ROOT))) {
                return Optional.of(scheme);
            }
        }
        return Optional.absent();
    }
}
