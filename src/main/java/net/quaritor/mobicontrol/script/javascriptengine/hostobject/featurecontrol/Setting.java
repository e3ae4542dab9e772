package net.quaritor.mobicontrol.script.javascriptengine.hostobject.featurecontrol;

/**
 * A feature's setting as scripts read it: allowed, or disabled by feature control.
 */
public enum Setting {
    ALLOWED,
    DISABLED
}
