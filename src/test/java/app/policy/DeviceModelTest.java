package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DeviceModelTest {

    @Test
    public void forNameMatchesTheDisplayNameRegardlessOfCase() {
        assertEquals(DeviceModel.TB_X704L, DeviceModel.forName("lenovo tb-x704l").get());
        assertEquals(DeviceModel.KC503, DeviceModel.forName("503KC").get());
        assertFalse(DeviceModel.forName("KC503").isPresent());
        assertFalse(DeviceModel.forName(null).isPresent());
    }
}
