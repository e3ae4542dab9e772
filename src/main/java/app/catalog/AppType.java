package app.catalog;

import java.util.Locale;

/**
 * The kind of a catalog app, from the catalog's "Type" text: a consumer (Play Store) app, an
 * enterprise app that the agent downloads and installs itself, or an app of the Snap agent.
 * The id is the number the catalog screens tell the tabs apart by.
 */
public enum AppType {
    APP_TYPE_CONSUMER(0),
    APP_TYPE_ENTERPRISE(1),
    APP_TYPE_SNAP(2);

    private final int id;

    AppType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isPlayApp() {
        return this == APP_TYPE_CONSUMER;
    }

    public boolean isEnterpriseApp() {
        return this == APP_TYPE_ENTERPRISE;
    }

    public boolean isSnapApp() {
        return this == APP_TYPE_SNAP;
    }

    /**
     * The type whose constant name the text gives, ignoring case, with or without the
     * "APP_TYPE_" prefix ("consumer", "Enterprise", "APP_TYPE_SNAP"); null for a missing or
     * unknown text (the caller then takes the consumer type).
     */
    public static AppType fromString(String text) {
        if (text == null) {
            return null;
        }
        String name = text.trim().toUpperCase(Locale.ROOT);
        for (AppType type : values()) {
            if (type.name().equals(name) || type.name().equals("APP_TYPE_" + name)) {
                return type;
            }
        }
        return null;
    }
}
