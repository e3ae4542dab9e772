package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;
import java.util.List;

import xml.Element;
import xml.ElementOrder;
import xml.RootElement;

/**
 * A class representing the &lt;DeviceConfigurationList&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "DeviceConfigurationList", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DeviceConfigurationList implements Serializable {

    /**
     * Same -1L serialVersionUID as the sibling data classes. The list is the first and only
     * ordered child of this element.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;DeviceConfiguration&gt; element.
     */
    @Element(name = "DeviceConfiguration")
    @ElementOrder(0)
    public List<DeviceConfiguration> deviceConfiguration;
}
