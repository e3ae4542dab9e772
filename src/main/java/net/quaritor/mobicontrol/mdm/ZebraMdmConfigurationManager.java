/*
 * Applies an XML configuration in two steps. It first checks that the text is well-formed. It then
 * passes the text unchanged to ZebraMxFrameworkClient.processXML and returns the reply string. The
 * injected client is the only state.
 */
package net.quaritor.mobicontrol.mdm;

import com.google.inject.Inject;

import app.util2.XmlValidator;

import kotlin.jvm.internal.Intrinsics;

import app.zebra.ZebraMxFrameworkClient;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import app.error.ConfigurationException;

/**
 * Zebra implementation of mdm configuration.
 */
public final class ZebraMdmConfigurationManager implements MdmConfigurationManager {
    private final ZebraMxFrameworkClient frameworkService;

    @Inject
    public ZebraMdmConfigurationManager(final ZebraMxFrameworkClient frameworkService) {
        Intrinsics.checkNotNullParameter(frameworkService, "frameworkService");

        this.frameworkService = frameworkService;
    }

    @Override
    public String configure(final String xmlConfig) throws IOException, ParserConfigurationException, ConfigurationException {
        Intrinsics.checkNotNullParameter(xmlConfig, "configuration");

        // Malformed input is rejected before the framework is called, with
        // IllegalArgumentException rather than one of the declared checked exceptions.
        if (!XmlValidator.INSTANCE.isWellFormed(xmlConfig)) {
            throw new IllegalArgumentException("Malformed XML.");
        }

        String result = frameworkService.processXML(xmlConfig);

        // A null reply becomes IllegalStateException, so callers always receive a non-null string.
        if (result == null) {
            throw new IllegalStateException("Zebra MX framework returned unexpected null string.");
        }

        return result;
    }
}
