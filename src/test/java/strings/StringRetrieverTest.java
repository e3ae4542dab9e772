package strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringRetrieverTest {
    private final StringRetriever strings = new ContextWrapperHolder(RuntimeEnvironment.getApplication());

    @Test
    public void eachKeyReadsItsTextAndPutsInTheArguments() {
        for (StringKey key : StringKey.values()) {
            strings.getString(key);
        }
        assertEquals("Enrollment failed", strings.getSystemString(StringKey.ENROLLMENT_FAILED));
        assertEquals("Invalid parameters for command apply",
                strings.getString(StringKey.INVALID_PARAMETERS_FOR_COMMAND, "apply"));
        assertEquals("Downloading app.apk from server (12 bytes)",
                strings.getFormattedString(StringKey.INFO_DOWNLOAD_RESOURCE, "server", "app.apk", 12));
        assertFalse(strings.getString(StringKey.APP_NAME).isEmpty());
    }
}
