package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StorageValuesKtTest {
    @Test
    public void getOrNullReadsTheStoredObjectAsTheGivenClass() {
        String[] ssids = {"home", "office"};
        assertArrayEquals(ssids, StorageValuesKt.getOrNull(StorageValue.ofObject(ssids), String[].class));
        assertNull(StorageValuesKt.getOrNull(StorageValue.nullValue(), String[].class));
    }
}
