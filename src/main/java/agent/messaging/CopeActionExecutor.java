/*
 * Runs a caller-supplied action only when the injected preferences report cope as enabled, and
 * otherwise runs a fallback in its place. applyCopeAction uses a default fallback that only logs
 * an info line, while applyWithFallback lets the caller pass its own.
 */
package agent.messaging;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.prefs.AfwPreferences;

public class CopeActionExecutor {
    private static final Logger logger = LoggerFactory.getLogger(CopeActionExecutor.class);
    /**
     * Default fallback used by applyCopeAction; it changes no state.
     */
    private static final FallbackAction fallbackAction = () ->
            logger.info("Unable to applyCopeDevice cope action to manage profile device.");

    private final AfwPreferences copeState;

    @Inject
    public CopeActionExecutor(AfwPreferences copeState) {
        this.copeState = copeState;
    }

    public void applyCopeAction(final CopeAction action) {
        applyWithFallback(action, fallbackAction);
    }

    /**
     * Exceptions thrown by the action are logged and swallowed, but the fallback runs outside the
     * try, so its exceptions reach the caller.
     */
    public void applyWithFallback(final CopeAction action, final FallbackAction fallbackActionOverride) {
        if (copeState.isCopeEnabled()) { // check flag to see if cope is enabled before calling action.
            try {
                action.apply();
            } catch (Exception e) {
                logger.error("Failure to applyCopeDevice an action", e);
            }
        } else {
            fallbackActionOverride.onFallback();
        }
    }

    public interface FallbackAction {
        void onFallback();
    }

    public interface CopeAction {
        void apply();
    }
}
