package app.discovery;

/** Set TLS enabled and disabled. */
public interface TlsSettingsSetter {

    /** @param tlsEnabled enabled/disabled */
    void setTlsEnabled(boolean tlsEnabled);
}
