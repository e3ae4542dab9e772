/*
 * WebViewClient that hands each SSL error a WebView reports, together with its handler, to an
 * EnrollmentViewModel. The base implementation is not called, so what happens to the page depends
 * on what the view model does with the handler.
 */
package melleria;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class MelleRiaClient extends WebViewClient {

    private final EnrollmentViewModel viewModel;

    public MelleRiaClient(EnrollmentViewModelFactory newMelleRiaFactory) {
        Intrinsics.checkNotNullParameter(newMelleRiaFactory, "newMelleRiaFactory");
        // The factory is called directly rather than through a ViewModelProvider, so this client
        // gets its own new instance, not one retained across configuration changes.
        ViewModel viewmodel = newMelleRiaFactory.create(EnrollmentViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewmodel, "create(...)");
        this.viewModel = (EnrollmentViewModel) viewmodel;
    }

    @Override
    @SuppressLint({"WebViewClientOnReceivedSslError"})
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError androidSslError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(sslErrorHandler, "sslErrorHandler");
        Intrinsics.checkNotNullParameter(androidSslError, "androidSslError");

        viewModel.handleSslError(sslErrorHandler, androidSslError);
    }
}
