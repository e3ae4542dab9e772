/*
 * Screen shown while a shared device needs a local login. It closes itself as soon as
 * SharedDeviceManager reports no local login is required: at creation, on resume, and whenever a
 * multiuser configuration-changed message arrives on the MessageBus. The view object built by
 * SharedDeviceScreen from the swipe-refresh and web view layout elements receives the activity's
 * start, stop and pause calls.
 */
package net.quaritor.mobicontrol.shareddevice;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

public class SharedDeviceActivity extends BaseFragmentActivity implements MessageReceiver {

    @Inject
    private SharedDeviceManager sharedDeviceManager;

    @Inject
    private MessageBus messageBus;

    @Inject
    private SharedDeviceScreen uiUtilsGenerator;

    /**
     * Assigned in onCreateInternal only when the activity is not finished there, and used by the
     * lifecycle callbacks.
     */
    private SharedDeviceScreen.SharedDeviceView uiUtils;

    /**
     * Returns true when the activity is being closed. In that case finish is handed to
     * SharedDeviceScreen.runOnUiThreadIfAlive rather than called directly, because this also runs
     * from receive.
     */
    private boolean tryFinish() {
        if (!sharedDeviceManager.isLocalLoginRequired()) {
            SharedDeviceScreen.runOnUiThreadIfAlive(this, this::finish);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.fragment_shared_device);

        // Returns before the view is built and before the listener is registered.
        if (!sharedDeviceManager.isLocalLoginRequired()) {
            finish();
            return;
        }

        uiUtils = uiUtilsGenerator.createView(this,
                findViewById(R.id.swiperefresh),
                findViewById(R.id.webview));

        messageBus.registerListener("net.quaritor.mobicontrol.multiuser.configuration_changed", this);
    }

    @Override
    public void onDestroyInternal() {
        messageBus.unregisterListener("net.quaritor.mobicontrol.multiuser.configuration_changed", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiUtils.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user name check only runs when the activity is staying open.
        if (!tryFinish()) {
            uiUtils.checkUserNameAndExit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        uiUtils.onStart();
    }

    /**
     * The view is stopped before the superclass stop, the reverse of onStart's order.
     */
    @Override
    protected void onStop() {
        uiUtils.onStop();
        super.onStop();
    }

    /**
     * Any message on the subscribed topic triggers the same check, whatever its content.
     */
    @Override
    public void receive(Message2 msg) {
        tryFinish();
    }
}
