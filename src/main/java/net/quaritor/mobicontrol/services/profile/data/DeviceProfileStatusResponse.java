package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;

import xml.Element;
import xml.ElementOrder;
import xml.RootElement;

/**
 * A class representing the &lt;DeviceProfileStatusResponse&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "DeviceProfileStatusResponse", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DeviceProfileStatusResponse implements Serializable {

    /**
     * The fixed -1L serialVersionUID keeps stored instances loadable. The status is the only child
     * element.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;Status&gt; element.
     */
    @Element(name = "Status")
    @ElementOrder(0)
    public ProfileStatus status;
}
