package wifi;

/**
 * Null object implementation of WifiValueSource interface.
 */
public class NullWifiSignal implements WifiValueSource {
    @Override
    public Integer getDefaultValue() {
        // Both methods always return null, so callers must treat null as no value.
        return null;
    }

    @Override
    public Integer getValueFor(int scanId) {
        return null;
    }
}
