package toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.quaritor.mobicontrol.core.R;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {
    private final ToastManager toasts = new ToastManager(RuntimeEnvironment.getApplication());

    @Test
    public void aToastFromAnyThreadShowsOnTheMainThreadAndGoesWithTheLastScreen() throws Exception {
        toasts.register();
        Thread worker = new Thread(() -> new ToastDisplay(toasts).showSslError());
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_ssl_error),
                ShadowToast.getTextOfLatestToast());

        toasts.showMessage("Long", 3000);
        shadowOf(Looper.getMainLooper()).idle();
        Toast shown = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, shown.getDuration());
        assertFalse(shadowOf(shown).isCancelled());

        toasts.unregister();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(shown).isCancelled());
    }
}
