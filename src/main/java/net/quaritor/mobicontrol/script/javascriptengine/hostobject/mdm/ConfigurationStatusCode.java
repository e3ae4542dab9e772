package net.quaritor.mobicontrol.script.javascriptengine.hostobject.mdm;

/**
 * Status codes of the MdmConfigurationError errors that scripts receive when the MDM configuration failed.
 */
public enum ConfigurationStatusCode {
    NOT_SUPPORTED,
    UNKNOWN
}
