package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

/**
 * Convert JavaScript class name to an instance of JavaScript class represented by host object.
 */
public interface CharSequenceToHostObjectConverter {
    BaseClassHostObject convert(CharSequence className);
}
