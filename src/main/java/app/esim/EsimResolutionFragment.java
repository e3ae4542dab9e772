/*
 * A pending-action fragment that asks the user to confirm an eSIM download after a resolvable
 * error. activate removes any earlier copy from the fragment manager, loads the extras as
 * arguments and adds this fragment. onCreate then reads the activation code and the switch flag
 * from those arguments and passes them to the bound ESimActivationPrompter, showing a retry toast
 * if the prompt cannot start.
 */
package app.esim;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog2.FragmentLauncher;
import app.prefs.ResIds;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EsimResolutionFragment extends Fragment implements FragmentLauncher {
    public static final Companion Companion = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(EsimResolutionFragment.class);

    private final ESimActivationPrompter resolvableErrorHandler;

    /**
     * The canonical class name serves as the fragment tag, so activate can find and remove an
     * earlier instance.
     */
    private final String tag;
    private final ToastManager toastManager;

    @Inject
    public EsimResolutionFragment(final ESimActivationPrompter resolvableErrorHandler,
                                  final ToastManager toastManager) {
        Intrinsics.checkNotNullParameter(resolvableErrorHandler, "resolvableErrorHandler");
        Intrinsics.checkNotNullParameter(toastManager, "toastManager");
        this.resolvableErrorHandler = resolvableErrorHandler;
        this.toastManager = toastManager;
        this.tag = EsimResolutionFragment.class.getCanonicalName();
    }

    /**
     * The removal is committed synchronously so the old fragment is gone before the new add runs;
     * if the commit fails, the failure is logged and the add still goes ahead.
     */
    private void removeExistingFragment(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(this.tag);
        if (fragment != null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            LOG.debug("Removing eSIM error resolution pending action fragment");
            transaction.remove(fragment);
            try {
                transaction.commitNow();
            } catch (IllegalStateException e) {
                LOG.error("Failed to remove previous instance of pending action fragment", e);
            }
        }
    }

    @Override
    public synchronized void activate(final FragmentManager fragmentManager, final Bundle extraData) {
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(extraData, "extraData");
        removeExistingFragment(fragmentManager);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");
        final Bundle arguments = getArguments();
        if (arguments == null) {
            setArguments(extraData);
        } else {
            // An existing bundle is cleared and refilled in place, so keys from a previous
            // activation do not survive and the fragment keeps the same Bundle object.
            arguments.clear();
            arguments.putAll(extraData);
        }
        transaction.add(this, this.tag);
        try {
            // commitNow can throw IllegalStateException, for example after the host has saved its
            // state; the exception is logged and the fragment is then not shown.
            transaction.commitNow();
            LOG.debug("Added eSIM error resolution pending action fragment: {}", this);
        } catch (IllegalStateException e) {
            LOG.error("Failed to add eSIM error resolution pending action fragment", e);
        }
    }

    @Override
    public synchronized Fragment getFragment(final Bundle fragmentData) {
        setArguments(fragmentData);
        return this;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle yields an empty string, which fails the same check as a missing or
        // empty code and ends with an error log.
        final String string = getArguments() == null ? "" : getArguments().getString("activation_code_extra");
        if (string == null || string.length() == 0) {
            LOG.error("Couldn't retrieve activation code from Fragment arguments");
            return;
        }
        // containsKey is checked first because getBoolean returns false for an absent key, which
        // would hide a missing flag; an absent key or a missing bundle gives null.
        final Boolean bool = getArguments() == null ? null : !getArguments().containsKey("switch_after_download_extra") ? null : getArguments().getBoolean("switch_after_download_extra");
        if (bool == null) {
            LOG.error("Couldn't retrieve switchAfterDownload flag from Fragment arguments");
            return;
        }
        // A false return means the prompt did not start, so the user sees a toast asking them to
        // retry later.
        if (!this.resolvableErrorHandler.showConfirmation(getActivity(), string, bool)) {
            LOG.warn("Failed to start download eSIM with resolution. Showing a user toast to try again later");
            this.toastManager.showToast(ResIds.esim_download_retry_later);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.debug("Fragment destroyed");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
