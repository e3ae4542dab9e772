/*
 * Supplies the templates that a subscriber's policies are matched against, and classifies match
 * rules as metered.
 */
package app.network.policy;

import android.net.NetworkTemplate;

import java.util.List;

public interface NetworkTemplateSource {
    List<NetworkTemplate> getTemplates(String subscriberId);

    boolean isMetered(int matchRule);
}
