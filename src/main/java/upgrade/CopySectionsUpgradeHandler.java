/*
 * After an agent upgrade from an old enough version, copies six named settings sections from the
 * local SettingsStorage into the CopeService agent. onAgentUpgraded reads the stored version from
 * the message and, when it is at or below lastUnsupportedVersion, calls copySection for each name
 * in the order of sections. copySection resets the agent's section, then writes each key that has
 * a value.
 */
package upgrade;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import afw.cope.CopeService;

@Subscriber
public class CopySectionsUpgradeHandler {
    private static final Logger logger = LoggerFactory.getLogger(CopySectionsUpgradeHandler.class);
    /**
     * Inclusive upper bound: a stored version of 144201039 triggers the copy, 144201040 does not.
     */
    protected static final int lastUnsupportedVersion = 144201039;
    /**
     * Protected and mutable, so subclasses can read or extend the list of section names that are
     * copied.
     */
    protected static final List<String> sections = new ArrayList<>();

    static {
        sections.add("Alert");
        sections.add("DataCollection");
        sections.add("TEM");
        sections.add("Info");
        sections.add("CustomData");
        sections.add("SupportInfo");
    }

    private final CopeService agent;
    private final SettingsStorage sectionSource;

    @Inject
    public CopySectionsUpgradeHandler(final CopeService agent, final SettingsStorage sectionSource) {
        this.agent = agent;
        this.sectionSource = sectionSource;
    }

    /**
     * The reset comes before the writes so it cannot clear values copied in this call; keys whose
     * value is absent are not written to the agent.
     */
    protected void copySection(final String sectionName) {
        logger.debug("Copy {} to inside agent", sectionName);
        agent.resetSettings(sectionName);

        SettingsSection section = sectionSource.getSection(sectionName);
        for (String k : section.getKeys()) {
            Optional<String> entryValue = section.getEntry(k).getOptionalValue();
            if (entryValue.isPresent()) {
                agent.putSetting(SettingsKey.of(sectionName, k), entryValue.get());
            }
        }
    }

    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED")
    )
    public void onAgentUpgraded(final Message2 message) {
        MessageBundle extraData = message.getExtraData();
        int storedVersion = extraData.getInt("storedVersion");

        if (storedVersion > lastUnsupportedVersion) {
            return;
        }

        logger.debug("Copy sections to inside agent for Version {} <= Last Unsupported Version {}", storedVersion, lastUnsupportedVersion);

        for (String section : sections) {
            copySection(section);
        }
    }
}
