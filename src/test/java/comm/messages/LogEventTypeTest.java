package comm.messages;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Log events travel as their wire codes and are read back with fromInt.
 */
public class LogEventTypeTest {

    @Test
    public void theFileRestoreCodeFollowsTheApplicationRestoreCode() {
        assertEquals(LogEventType.MALWARE_FILE_RESTORE, LogEventType.fromInt(350));
    }
}
