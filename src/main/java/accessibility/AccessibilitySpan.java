/*
 * A clickable text span that, when tapped, asks a stored accessibility node to perform a stored
 * action, passing this span's id in a Bundle.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilitySpan extends ClickableSpan {
    private final int spanId;
    private final AccessibilityNodeInfoCompat host;
    private final int actionId;

    public AccessibilitySpan(int spanId, AccessibilityNodeInfoCompat host, int actionId) {
        this.spanId = spanId;
        this.host = host;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        // The clicked view is ignored; the action always goes to the node captured at
        // construction.
        this.host.performAction(this.actionId, bundle);
    }
}
