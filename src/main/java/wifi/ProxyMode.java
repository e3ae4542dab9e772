package wifi;

/**
 * Codes 0, 1 and 2 are matched by fromMode, so they must stay unique.
 */
public enum ProxyMode {
    NONE(0),
    AUTO(1),
    MANUAL(2);

    private final int mode;

    ProxyMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * @param mode Proxy settings mode value
     * @return proxy settings by mode, or NONE if mode not found
     */
    public static ProxyMode fromMode(int mode) {
        // Unknown codes fall back to NONE, so callers never get null; fromMode(7) gives NONE.
        for (ProxyMode proxyMode : ProxyMode.values()) {
            if (proxyMode.getMode() == mode) {
                return proxyMode;
            }
        }
        return NONE;//just default mode, do not throw exception
    }
}
