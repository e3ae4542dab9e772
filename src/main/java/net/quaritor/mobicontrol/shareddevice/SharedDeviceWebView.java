/*
 * Web view for the shared device login screen. It enables JavaScript as set by the global
 * WebViewConfig instance, and always turns on DOM storage.
 */
package net.quaritor.mobicontrol.shareddevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import app.webview.WebViewConfig;

import net.quaritor.mobicontrol.ui.TouchableWebView;

public class SharedDeviceWebView extends TouchableWebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SharedDeviceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(WebViewConfig.Companion.getInstance().isJavaScriptEnabled());
        webSettings.setDomStorageEnabled(true);
    }
}
