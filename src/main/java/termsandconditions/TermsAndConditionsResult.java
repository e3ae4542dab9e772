package termsandconditions;

/**
 * Written from its callers (the terms repository): the downloaded terms and conditions page, as
 * the server sent it. Also named terms.TermsAndConditionsResult (callers pointed here).
 */
public final class TermsAndConditionsResult {
    private final String html;

    public TermsAndConditionsResult(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
