/*
 * Holds the SLF4J logger, named after GenericApplicationInstallationStrategy, that the strategy
 * writes to.
 */
package net.quaritor.mobicontrol.appcontrol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GenericApplicationInstallationStrategyKt {
    static final Logger LOGGER = LoggerFactory.getLogger(GenericApplicationInstallationStrategy.class);
}
