package garnerel;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Where the deployment server's profile web service answers (written from its caller, the
 * profile web service's client, which names it so): the endpoint URL that the server configures
 * in the agent's {@code Profiles} settings; absent until it does.
 */
public class AppOpsSetter {
    static final SettingsKey PROFILE_SERVICE_ENDPOINT = SettingsKey.forSectionAndKey("Profiles", "ProfileServiceEndpoint");

    private final SettingsStorage settings;

    @Inject
    public AppOpsSetter(final SettingsStorage settings) {
        this.settings = settings;
    }

    public Optional<String> getProfileServiceEndpoint() {
        final String endpoint = settings.getValue(PROFILE_SERVICE_ENDPOINT).asString().orNull();
        return endpoint == null || endpoint.trim().isEmpty() ? Optional.absent() : Optional.of(endpoint.trim());
    }
}
