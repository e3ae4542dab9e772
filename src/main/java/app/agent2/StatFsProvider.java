/*
 * Creates a StatFs for a path. Any exception, such as one for an unusable path, is logged and
 * turned into a null result, so callers must check for null.
 */
package app.agent2;

import android.os.StatFs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StatFsProvider {
    private final static Logger logger = LoggerFactory.getLogger(StatFsProvider.class);

    StatFs createStatFs(String path) {
        try {
            return new StatFs(path);
        } catch (Exception e) {
            logger.error("StatFs exception", e);
        }
        return null;
    }
}
