/*
 * Forwards both Installable callbacks to its delegate and logs, rather than rethrows, any
 * RuntimeException they throw, so a failing listener cannot break the receiver or executor task
 * that calls it; Errors still propagate to the caller.
 */
package net.quaritor.mobicontrol.schedule;

import app.schedule.Installable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SafeScheduleListener implements Installable {

    private static final Logger logger = LoggerFactory.getLogger(SafeScheduleListener.class);

    private final Installable delegate;

    SafeScheduleListener(final Installable delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onRemoved() {
        try {
            delegate.onRemoved();
        } catch (final RuntimeException e) {
            logger.error("Failed", e);
        }
    }

    @Override
    public void onTriggered() {
        try {
            delegate.onTriggered();
        } catch (final RuntimeException e) {
            logger.error("Failed", e);
        }
    }
}
