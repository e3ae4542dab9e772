/*
 * Shows the NFC authentication bottom sheet. onCreate injects the AuthenticationHandler.
 * onViewCreated then starts the NFC scan animation and wires the credentials button. It also tells
 * the handler right away that NFC authentication was chosen. Pressing the button switches the
 * handler to user-credential authentication. Any dismissal of the sheet finishes the hosting
 * activity.
 */
package lockdown.auth;

import android.content.DialogInterface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import javax.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.lockdown.AuthType;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BottomSheet for NFC tag scanning authentication.
 */
public final class NfcBottomSheetFragment extends BottomSheetFragment {
    private static final Logger logger;
    /**
     * Set by the injector in onCreate; reading it through getAuthHandler before then throws.
     */
    @Inject
    public AuthenticationHandler authHandler;
    @org.jetbrains.annotations.NotNull
    public static final Companion Companion = new Companion(null);

    @NotNull
    public final AuthenticationHandler getAuthHandler() {
        AuthenticationHandler lockdownAuthHandler = this.authHandler;
        if (null != lockdownAuthHandler) {
            return lockdownAuthHandler;
        }
        // Throws UninitializedPropertyAccessException, so the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("lockdownAuthenticationHandler");
        return null;
    }

    public final void setAuthHandler(@NotNull AuthenticationHandler lockdownAuthHandler) {
        Intrinsics.checkNotNullParameter(lockdownAuthHandler, "<set-?>");
        this.authHandler = lockdownAuthHandler;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection follows super.onCreate and comes before onViewCreated, which is the first
        // place the handler is used.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    @Nullable
    public View onCreateView(@org.jetbrains.annotations.NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_nfc_bottom_sheet, container, false);
    }

    @Override
    public void onDismiss(@org.jetbrains.annotations.NotNull DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // This runs on every dismissal, including one made by BottomSheetManager when it replaces
        // this sheet with another, so replacing the sheet also finishes the activity.
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();  // Finish the hosting activity if it exists
        }
        logger.debug("onDismiss called.");
    }

    @Override
    public void onViewCreated(@org.jetbrains.annotations.NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ImageView ivNfcIcon = (ImageView) view.findViewById(R.id.ivNfcIcon);
        if (ivNfcIcon != null) {
            // Posting delays the animation until the icon is attached and laid out.
            ivNfcIcon.post(() -> startNfcScanAnimation(ivNfcIcon));
        }
        MaterialButton loginButton = (MaterialButton) view.findViewById(R.id.btnLoginWithCredentials);
        if (loginButton != null) {
            loginButton.setOnClickListener((arg) -> onLoginWithCredentialsClicked(this, arg));
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Runs each time the view is created, so a recreated view reports NFC selection again.
            getAuthHandler().onAuthenticationTypeSelected(activity, AuthType.NFC);
        }
    }

    /**
     * Clearing the drawable first makes setImageResource load a fresh animated drawable. Stopping
     * it before start makes it play from the first frame. Exceptions are logged and not rethrown.
     */
    private static final void startNfcScanAnimation(ImageView ivNfcIcon) {
        try {
            ivNfcIcon.setImageDrawable(null);  // force reset
            ivNfcIcon.setImageResource(R.drawable.avd_nfc_scan_animation);
            Drawable avd0 = ivNfcIcon.getDrawable();
            if (avd0 instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) avd0).stop();
                ((AnimatedVectorDrawable) avd0).start();
            }
        } catch (Exception e) {
            logger.error("Unable to start animation for  NFC scan UI", e);
        }
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    private static final void onLoginWithCredentialsClicked(NfcBottomSheetFragment fragment, View it) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            fragment.getAuthHandler().onAuthenticationTypeSelected(activity, AuthType.USER_CREDENTIALS);
        }
    }

    static {
        Logger logger2 = LoggerFactory.getLogger(NfcBottomSheetFragment.class);
        Intrinsics.checkNotNullExpressionValue(logger2, "getLogger(...)");
        logger = logger2;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
