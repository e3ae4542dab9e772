package app.rc;

import android.content.Context;

import app.policy.AccessibilityPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the in-memory RC accessibility state for this process as a
 * singleton. Once marked enabled it stays enabled for the lifetime of the
 * process.
 */
public final class AccessibilityState
{
    private static final Logger LOG = LoggerFactory.getLogger(AccessibilityState.class);

    private final AtomicBoolean enabled = new AtomicBoolean(false);

    private AccessibilityState()
    {
    }

    public static AccessibilityState getInstance()
    {
        return Holder.INSTANCE;
    }

    /**
     * Marks accessibility as enabled for this process.
     */
    void markEnabled()
    {
        enabled.compareAndSet(false, true);
        LOG.debug("RC Accessibility enabled : {}", true);
    }

    /** @return true if accessibility was marked enabled for this process. */
    public boolean isEnabled()
    {
        LOG.debug("RC Accessibility enabled : {}", enabled.get());
        return enabled.get();
    }

    boolean checkConsent(Context context)
    {
        AccessibilityPrefs prefs = new AccessibilityPrefs(context);
        return prefs.isEnforceRcAccessibility();
    }

    private static class Holder
    {
        static final AccessibilityState INSTANCE = new AccessibilityState();
    }
}
