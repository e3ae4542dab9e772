package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;
import java.util.List;

import xml.Element;
import xml.ElementOrder;
import xml.RootElement;

/**
 * A class representing the &lt;ProfileList&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "ProfileList", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class ProfileList implements Serializable {

    /**
     * The fixed -1L serialVersionUID keeps stored instances loadable. Summaries form the first
     * ordered child.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The &lt;DeviceProfileSummary&gt; element.
     */
    @Element(name = "DeviceProfileSummary")
    @ElementOrder(0)
    public List<DeviceProfileSummary> deviceProfileSummary;
}
