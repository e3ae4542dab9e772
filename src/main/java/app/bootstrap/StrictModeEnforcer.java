/*
 * Turns on strict mode when the "StrictMode" meta-data value is exactly "1", using the injected
 * reader and action.
 */
package app.bootstrap;

import com.google.common.base.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrictModeEnforcer {
    private static final Logger logger = LoggerFactory.getLogger(StrictModeEnforcer.class);
    private final MetaDataReader metaDataReader;
    private final StrictModeAction strictModeAction;

    public StrictModeEnforcer(MetaDataReader metaDataReader, StrictModeAction strictModeAction) {
        this.metaDataReader = metaDataReader;
        this.strictModeAction = strictModeAction;
    }

    public void applyStrictMode() {
        final Optional<String> strictModeFlag = metaDataReader.getMetaData("StrictMode");
        logger.debug("strictModeFlag: {}", strictModeFlag);

        // An absent flag defaults to "0"; any other text, such as "true" or "01", also leaves
        // strict mode off.
        if ("1".equals(strictModeFlag.or("0"))) {
            logger.debug("enabling strict mode...");
            strictModeAction.enable();
        }
    }
}
