/*
 * Wraps WebView so that every constructor first passes its context through one static hook,
 * getFixedContext, before calling the matching WebView super constructor. The hook currently hands
 * the context back unchanged.
 */
package net.quaritor.mobicontrol.ui.core.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * This must be static because it runs inside each super() call, before the instance exists.
     * Any change made here applies to all five constructors.
     */
    private static Context getFixedContext(Context context) {
        return context;
    }
}
