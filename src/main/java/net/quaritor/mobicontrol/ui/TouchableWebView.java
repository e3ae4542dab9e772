/*
 * A WebView that passes each touch event to an optional listener before normal handling, reports
 * every key event as unhandled after the web view has processed it, and returns the current
 * history entry's URL instead of the blank page's URL when the blank page is loaded.
 */
package net.quaritor.mobicontrol.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebHistoryItem;

import androidx.annotation.Nullable;

import net.quaritor.mobicontrol.ui.core.webview.LollipopFixedWebView;

public class TouchableWebView extends LollipopFixedWebView {

    public static final String BLANK_WEBPAGE = "about:blank";

    private OnTouchListener onTouchListener;

    public TouchableWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The focus highlight setter exists only from Android O, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key still reaches the web content here; only the result of that handling is thrown
        // away.
        super.dispatchKeyEvent(event);
        // Treating all keys as unhandled
        return false;
    }

    @Nullable
    @Override
    public String getUrl() {
        final String url = super.getUrl();
        final WebHistoryItem currentHistoryPoint = copyBackForwardList().getCurrentItem();
        final String shownUrl;
        // If the loaded URL is "about:blank" and history has a current entry, that entry's URL is
        // returned. With no current entry, "about:blank" itself is returned, and a null URL passes
        // through unchanged.
        if (BLANK_WEBPAGE.equals(url) && currentHistoryPoint != null) {
            shownUrl = currentHistoryPoint.getUrl();
        } else {
            shownUrl = url;
        }
        return shownUrl;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (onTouchListener != null) {
            // The listener's return value is ignored, so it can observe touches but never consume
            // them.
            onTouchListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    public void setTouchableTouchListener(final OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

}
