package termsandconditions;

import java.net.URI;

/**
 * Written from its callers (the terms screens' view models, the terms repository): the terms and
 * conditions page the server named, with its heading. The view models build it as
 * (heading, url); the repository reads url and heading. The first commit names it also as
 * pv.TermsAndConditionsRequest and terms.TermsAndConditionsRequest (callers pointed here).
 */
public final class TermsAndConditionsRequest {
    private final String heading;
    private final URI url;

    public TermsAndConditionsRequest(String heading, URI url) {
        this.heading = heading;
        this.url = url;
    }

    public String getHeading() {
        return heading;
    }

    public URI getUrl() {
        return url;
    }
}
