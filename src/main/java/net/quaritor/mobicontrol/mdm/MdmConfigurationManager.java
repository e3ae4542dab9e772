package net.quaritor.mobicontrol.mdm;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import app.error.ConfigurationException;

/**
 * Interface to interact with vendor specific configuration.
 */
public interface MdmConfigurationManager {
    /**
     * Applies configuration provided in xml format.
     *
     * @param xmlConfig XML configuration.
     * @return Configuration result.
     */
    String configure(String xmlConfig) throws IOException, ParserConfigurationException, ConfigurationException;
}
