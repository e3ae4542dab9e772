package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;

import xml.Element;
import xml.ElementOrder;
import xml.KnownTypes;
import xml.RootElement;

/**
 * A class representing the &lt;DeviceRequest&gt; element and containing XML serialization and validation attributes.
 */
@KnownTypes({DeviceProfileRequest.class})
@RootElement(name = "DeviceRequest", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DeviceRequest implements Serializable {

    // DeviceProfileRequest extends this class and is named in @KnownTypes above. Its fixed -1L
    // serialVersionUID must not change.
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;DeviceId&gt; element.
     */
    @Element(name = "DeviceId")
    @ElementOrder(0)
    public String deviceId;
}
