/*
 * Screen that shows an identity-provider sign-in page in a WebView. onCreate injects dependencies,
 * inflates the layout and passes the refresh container, web view and launching intent to
 * IdpLoginUiUtils to build a controller. onStart starts the flow, which reloads the provider page
 * and listens for scrolls. onStop only removes the scroll listener, so each return to the
 * foreground loads the page again. A broadcast receiver registered here closes the screen when the
 * unlock session is finished elsewhere, and it is unregistered in onDestroy.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.activity.OnBackPressedCallback;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.ui.R;
import net.quaritor.mobicontrol.ui.BaseAppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class IdpLoginActivity extends BaseAppCompatActivity {

    @Inject
    private IdpLoginUiUtils idpLoginUiUtils;

    private LockdownUnlockSessionBroadcastManager lockdownUnlockSessionBroadcastManager;

    private IdpLoginUiUtils.IdpLoginWebController uiUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectorAccess.getInjector().injectMembers(this);
        setContentView(R.layout.fragment_shared_device);

        View swipeRefreshLayout = findViewById(R.id.swiperefresh);
        View browserView = findViewById(R.id.webview);
        uiUtils = idpLoginUiUtils
                .createController(this, (SwipeRefreshLayout) swipeRefreshLayout, (WebView) browserView, getIntent());

        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Submitting an empty code before finishing tells the authentication
                        // handler the sign-in was abandoned, rather than leaving it without an
                        // answer.
                        uiUtils.clearAuthCode();
                        finish();
                    }
                });

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Mask 4 leaves the action callback null, so broadcasts other than the finish action are
        // ignored.
        lockdownUnlockSessionBroadcastManager = new LockdownUnlockSessionBroadcastManager(this, broadcastManager, null, 4, null);
        // Mask 1 registers for the default list, which holds only the finish-unlock-session
        // action.
        LockdownUnlockSessionBroadcastManager.registerActions$default(lockdownUnlockSessionBroadcastManager, null, 1, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lockdownUnlockSessionBroadcastManager.unregisterReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        uiUtils.startAuthFlow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiUtils.stopAuthFlow();
    }
}
