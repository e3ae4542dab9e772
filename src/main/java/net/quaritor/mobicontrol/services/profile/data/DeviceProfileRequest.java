package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;

import xml.Element;
import xml.ElementOrder;
import xml.RootElement;

/**
 * A class representing the &lt;DeviceProfileRequest&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "DeviceProfileRequest", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DeviceProfileRequest extends DeviceRequest implements Serializable {

    /**
     * DeviceId, inherited from DeviceRequest, precedes this class's own ProfileId. The
     * serialVersionUID is the same fixed -1L.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;ProfileId&gt; element.
     */
    @Element(name = "ProfileId")
    @ElementOrder(0)
    public String profileId;
}
