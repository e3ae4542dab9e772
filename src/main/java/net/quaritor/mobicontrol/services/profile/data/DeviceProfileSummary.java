package net.quaritor.mobicontrol.services.profile.data;

import java.io.Serializable;

import xml.Element;
import xml.RootElement;

/**
 * A class representing the &lt;DeviceProfileSummary&gt; element and containing XML serialization and validation attributes.
 */
@RootElement(name = "DeviceProfileSummary", namespace = "http://vendor.example/schemas/mobicontrol/deviceconfiguration")
public class DeviceProfileSummary implements Serializable {

    private static final long serialVersionUID = -1L;

    /**
     * The &lt;ProfileId&gt; element.
     */
    @Element(name = "ProfileId")
    public String profileId;

    /**
     * The &lt;Name&gt; element.
     */
    @Element(name = "Name")
    public String name;

    /**
     * The &lt;Description&gt; element.
     */
    @Element(name = "Description")
    public String description;

    /**
     * The &lt;VersionNumber&gt; element.
     */
    @Element(name = "VersionNumber")
    public int versionNumber;

    /**
     * The &lt;IsMandatory&gt; element.
     */
    @Element(name = "IsMandatory")
    public boolean isMandatory;

    /**
     * The &lt;Configurations&gt; element.
     */
    @Element(name = "Configurations")
    public DeviceConfigurationList configurations;

    /**
     * The &lt;Packages&gt; element.
     */
    @Element(name = "Packages")
    public DevicePackageList packages;

    /**
     * The &lt;Status&gt; element.
     */
    @Element(name = "Status")
    public ProfileStatus status;
}
