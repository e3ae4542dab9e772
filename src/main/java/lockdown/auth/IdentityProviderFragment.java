/*
 * Shows a bottom sheet of identity-provider buttons and passes each tap to the injected
 * authentication handler, along with the host activity and AuthEventType.FINISH. The handler is
 * injected in onCreate. That happens before onCreateView inflates the layout and before
 * onViewCreated wires the buttons, so listeners only run once the handler is set. Dismissing the
 * sheet finishes the host activity.
 */
package lockdown.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.auth.AuthEventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IdentityProviderFragment extends BottomSheetFragment {
    public static final Companion COMPANION = new Companion();

    public final AuthenticationHandler getLockdownAuthenticationHandler() {
        return this.lockdownAuthenticationHandler;
    }

    public final void setLockdownAuthenticationHandler(AuthenticationHandler authenticationHandler) {
        this.lockdownAuthenticationHandler = authenticationHandler;
    }

    /**
     * Filled by member injection in onCreate; both click handlers read it through the getter.
     */
    @Inject
    public AuthenticationHandler lockdownAuthenticationHandler;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_identity_providers_list, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialButton sotiIdentityButton = view.findViewById(R.id.btnSotiIdentity);
        // If a button is missing from the layout, findViewById returns null and that button gets
        // no listener.
        if (sotiIdentityButton != null) {
            sotiIdentityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    IdentityProviderFragment.onSotiIdentityClicked(IdentityProviderFragment.this, view2);
                }
            });
        }
        MaterialButton azureButton = view.findViewById(R.id.btnAzure);
        if (azureButton != null) {
            azureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    IdentityProviderFragment.onAzureClicked(IdentityProviderFragment.this, view2);
                }
            });
        }
    }

    /**
     * The first button starts authentication through startAuthByType, passing the host activity.
     */
    private static final void onSotiIdentityClicked(IdentityProviderFragment this$0, View view) {
        FragmentActivity activity = this$0.getActivity();
        // getActivity is null once the fragment is detached, so a late tap is dropped.
        if (activity != null) {
            this$0.getLockdownAuthenticationHandler().startAuthByType(activity, AuthEventType.FINISH);
        }
    }

    /**
     * This button starts no flow: it reports authentication as finished to the handler with
     * FINISH.
     */
    private static final void onAzureClicked(IdentityProviderFragment this$0, View view) {
        FragmentActivity activity = this$0.getActivity();
        if (activity != null) {
            this$0.getLockdownAuthenticationHandler().onAuthFinished(activity, AuthEventType.FINISH);
        }
    }

    public final void dismissFragment() {
        Activity activity = getActivity();
        // Finishes the host activity only while attached; the debug log is written either way.
        if (activity != null) {
            activity.finish();
        }
        logger.debug("onDismiss called.");
    }

    private static final Logger logger = LoggerFactory.getLogger(IdentityProviderFragment.class);

    public static final class Companion {
        private Companion() {
        }
    }
}
