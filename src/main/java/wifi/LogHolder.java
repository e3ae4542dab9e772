/*
 * Holds one shared logger, named after BaseWifiProxyConfigurer, that callers get through
 * getLogger.
 */
package wifi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogHolder {
    private static final Logger logger = LoggerFactory.getLogger(BaseWifiProxyConfigurer.class);

    public static Logger getLogger() {
        return logger;
    }
}
