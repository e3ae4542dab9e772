/*
 * A Feature whose apply, rollback and wipe each only write the same "do nothing" debug line, so
 * choosing this processor leaves call restrictions untouched.
 */
package net.quaritor.mobicontrol.phone;

import app.feature.Feature;
import app.feature.FeatureException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default call restriction processor that does nothing on apply, rollback and wipe.
 */
public class DefaultCallRestrictionProcessor implements Feature {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCallRestrictionProcessor.class);
    /**
     * The whole message logged by all three lifecycle methods; no formatting arguments are passed
     * with it.
     */
    private static final String LOGGER_PACKAGE_NAME_FORMATTER = "do nothing" ;

    @Override
    public void apply() throws FeatureException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER);
    }

    @Override
    public void rollback() throws FeatureException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER);
    }

    @Override
    public void wipe() throws FeatureException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER);
    }
}
