/*
 * Accepts a record label only if it has the character shape of a Java identifier. The label must
 * pass StringUtils.isBlank, start with an identifier-start character and contain only
 * identifier-part characters; each rejection is logged at debug level. Keywords such as "class"
 * pass, since only characters are checked.
 */
package app.script;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordLabelValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecordLabelValidator.class);

    public static final RecordLabelValidator INSTANCE = new RecordLabelValidator();

    private RecordLabelValidator() {
    }

    public boolean isValidRecordLabel(String recordLabel) {
        if (StringUtils.isBlank(recordLabel)) {
            LOGGER.debug("Invalid record label: {}", recordLabel);
            return false;
        }

        if (!Character.isJavaIdentifierStart(recordLabel.charAt(0))) {
            LOGGER.debug("Invalid record label: {}", recordLabel);
            return false;
        }

        // This loop checks index 0 again after it has already passed the start test. For example,
        // "a-b" fails here at '-', and "1a" has already failed above.
        for (int i = 0, length = recordLabel.length(); i < length; i++) {
            if (!Character.isJavaIdentifierPart(recordLabel.charAt(i))) {
                LOGGER.debug("Invalid record label: {}", recordLabel);
                return false;
            }
        }

        return true;
    }
}
