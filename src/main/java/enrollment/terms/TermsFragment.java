/*
 * Shows terms and conditions in a WebView. TermsFragmentFactory.create stores the URI and heading
 * in the fragment's arguments. onViewCreated finds the WebView, attaches a MelleRiaClient built
 * from the injector's EnrollmentViewModelFactory and loads the stored URI. onPause and onResume
 * forward to the WebView, and onDestroyView clears and drops it, so the field is non-null only
 * between view creation and view destruction.
 */
package enrollment.terms;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.provisioning.navigation.ContextInjectors;
import app.provisioning.navigation.LayoutIds;
import app.provisioning.navigation.ViewIds;

import melleria.EnrollmentViewModelFactory;
import melleria.MelleRiaClient;
import melleria.WebViewCleaner;

import kotlin.jvm.internal.Intrinsics;

public final class TermsFragment extends BaseTermsAndConditionsFragment {
    /**
     * The factory's constructor is private, so this single instance is how newInstance and
     * onViewCreated reach it.
     */
    public static final TermsFragmentFactory COMPANION = new TermsFragmentFactory();
    private WebView webView;

    public static final TermsFragment newInstance(Uri uri, String heading) {
        return COMPANION.create(uri, heading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(LayoutIds.termsFragment, container, false);
    }

    @Override
    @SuppressLint({"KotlinNonNullAssertionOperator"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.webView = view.findViewById(ViewIds.termsWebView);

        // A layout without the terms web view is a hard error, not a blank screen.
        if (this.webView == null) {
            throw new IllegalArgumentException("Terms and conditions must be not null.");
        } else {
            TermsFragmentFactory.initWebView(TermsFragment.COMPANION, this.webView);
            Bundle arguments = this.getArguments();
            // With no arguments bundle the client is still installed but nothing is loaded. A
            // bundle that lacks the terms arguments throws instead.
            if (arguments != null) {
                if (!BaseTermsAndConditionsFragment.Companion.hasTermsArguments(arguments)) {
                    throw new IllegalArgumentException("Url and heading for 'Terms and Conditions' is mandatory.");
                } else {
                    Uri uri = (Uri) arguments.getParcelable("ARG_URI");
                    WebView currentWebView = this.webView;
                    Intrinsics.checkNotNull(currentWebView);
                    currentWebView.loadUrl(String.valueOf(uri));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is null before onViewCreated and after onDestroyView, so lifecycle calls
        // outside that window are skipped.
        if (this.webView != null) {
            WebView currentWebView = this.webView;
            currentWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            WebView currentWebView = this.webView;
            currentWebView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is cleared before super.onDestroyView and the field set to null, so no later
        // callback reaches the released WebView.
        this.releaseWebView();
        super.onDestroyView();
    }

    private final void releaseWebView() {
        WebViewCleaner.clear(this.webView);
        this.webView = null;
    }

    public static final class TermsFragmentFactory {
        private TermsFragmentFactory() {
        }

        public static final void initWebView(TermsFragmentFactory factory, WebView webView) {
            factory.installWebViewClient(webView);
        }

        private final void installWebViewClient(WebView webView) {
            // The injector comes from the WebView's context, so that context must be one
            // ContextInjectors can resolve. A null instance fails the check that follows.
            Object instance = ContextInjectors.getInjector(webView.getContext()).getInstance(EnrollmentViewModelFactory.class);
            Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
            EnrollmentViewModelFactory viewModelFactory = (EnrollmentViewModelFactory) instance;
            webView.setWebViewClient(new MelleRiaClient(viewModelFactory));
        }

        public final TermsFragment create(Uri url, String heading) {
            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(heading, "heading");
            TermsFragment termsFragment = new TermsFragment();
            Bundle args = new Bundle();
            // This key must match the ARG_URI key that onViewCreated reads.
            args.putParcelable("ARG_URI", url);
            args.putString("ARG_HEADING", heading);
            termsFragment.setArguments(args);
            return termsFragment;
        }
    }
}
