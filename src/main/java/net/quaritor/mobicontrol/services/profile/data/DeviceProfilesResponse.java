package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;

import xml.Element;
import xml.ElementOrder;
import xml.RootElement;

/**
 * A class representing the &lt;DeviceProfilesResponse&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "DeviceProfilesResponse", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DeviceProfilesResponse implements Serializable {

    /**
     * The fixed -1L serialVersionUID keeps stored instances loadable. Profiles is the sole ordered
     * child.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;Profiles&gt; element.
     */
    @Element(name = "Profiles")
    @ElementOrder(0)
    public ProfileList profiles;
}
