package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;

import xml.Element;
import xml.ElementOrder;
import xml.RootElement;

/**
 * A class representing the &lt;DeviceConfiguration&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "DeviceConfiguration", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DeviceConfiguration implements Serializable {

    /**
     * All these data classes use -1L. Changing it makes earlier Java-serialized instances fail to
     * load. Name comes before DeviceConfigurationType; Status has no fixed order.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;Name&gt; element.
     */
    @Element(name = "Name")
    @ElementOrder(0)
    public String name;

    /**
     * The &lt;DeviceConfigurationType&gt; element.
     */
    @Element(name = "DeviceConfigurationType")
    @ElementOrder(1)
    public String deviceConfigurationType;

    /**
     * The &lt;Status&gt; element.
     */
    @Element(name = "Status")
    public DevicePayloadStatus status;
}
