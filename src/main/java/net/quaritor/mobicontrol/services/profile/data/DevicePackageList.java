package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;
import java.util.List;

import xml.Element;
import xml.ElementOrder;
import xml.RootElement;

/**
 * A class representing the &lt;DevicePackageList&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "DevicePackageList", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DevicePackageList implements Serializable {

    /**
     * Same -1L serialVersionUID as the other data classes; the package list is the first ordered
     * child.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;DevicePackage&gt; element.
     */
    @Element(name = "DevicePackage")
    @ElementOrder(0)
    public List<DevicePackage> devicePackage;
}
