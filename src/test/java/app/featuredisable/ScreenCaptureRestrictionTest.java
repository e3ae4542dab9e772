package app.featuredisable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.junit.Test;

/**
 * The Samsung screen capture backend: disable() turns screen capture off, enable() allows it again.
 */
public class ScreenCaptureRestrictionTest {

    @Test
    public void disableTurnsCaptureOffAndEnableAllowsIt() {
        RestrictionPolicy policy = new RestrictionPolicy();
        ScreenCaptureRestriction restriction = new ScreenCaptureRestriction(policy);

        restriction.disable();
        assertFalse(policy.isScreenCaptureEnabled(false));
        assertFalse(restriction.isEnabled());

        restriction.enable();
        assertTrue(policy.isScreenCaptureEnabled(false));
        assertTrue(restriction.isEnabled());
    }
}
