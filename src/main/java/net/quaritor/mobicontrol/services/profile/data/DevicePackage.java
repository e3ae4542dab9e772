package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;

import xml.Element;
import xml.RootElement;

/**
 * A class representing the &lt;DevicePackage&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "DevicePackage", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DevicePackage implements Serializable {

    /**
     * The shared -1L serialVersionUID must stay fixed for stored instances to load. Size is a
     * primitive long and stays 0 when never assigned.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;Name&gt; element.
     */
    @Element(name = "Name")
    public String name;

    /**
     * The &lt;Version&gt; element.
     */
    @Element(name = "Version")
    public String version;

    /**
     * The &lt;Size&gt; element.
     */
    @Element(name = "Size")
    public long size;

    /**
     * The &lt;Status&gt; element.
     */
    @Element(name = "Status")
    public DevicePackageStatus status;
}
