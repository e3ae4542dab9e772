package net.quaritor.mobicontrol.lockdown.kiosk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The placeholder home screen (UiNavigator.Screen.FAKE_HOME). Written from its callers: the
 * delayed launcher lockdown enables it around one home launch while the pending launcher is not
 * yet the home app, so that the launch has a home candidate of this app; it is disabled again
 * at once. It shows nothing: started, it closes itself.
 */
public final class FakeHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
