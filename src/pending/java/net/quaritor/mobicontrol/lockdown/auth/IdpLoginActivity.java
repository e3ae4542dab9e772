package net.quaritor.mobicontrol.lockdown.auth;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.q_2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.ui.R;
import net.quaritor.mobicontrol.ui.BaseAppCompatActivity;

/**
 * Login screen for the identity provider: the web controller does the page work, and a broadcast
 * receiver can close the screen while an unlock session ends.
 */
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

        getOnBackPressedDispatcher().i(
                this,
                new q_2(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Backing out submits an empty auth code before the screen closes.
                        uiUtils.clearAuthCode();
                        finish();
                    }
                });

        a4.a_2 broadcastManager = a4.a_2.b(this);
        lockdownUnlockSessionBroadcastManager = new LockdownUnlockSessionBroadcastManager(this, broadcastManager, null, 4, null);
        // Bit 1 of the mask selects the default list, so only the finish-unlock-session action is
        // registered.
        LockdownUnlockSessionBroadcastManager.registerActions$default(lockdownUnlockSessionBroadcastManager, null, 1, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        lockdownUnlockSessionBroadcastManager.unregisterReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start clears the IdP cookies and reloads the page. onStop only detaches the scroll
        // listener.
        uiUtils.startAuthFlow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiUtils.stopAuthFlow();
    }
}
