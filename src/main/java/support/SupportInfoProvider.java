package support;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

/**
 * The support contact as the device snapshot reports it (written from its caller, the snapshot's
 * support info item): the company's name, telephone number and e-mail address that the server
 * configured ({@link SupportInfo}), each under its settings key and only when set, in one
 * colon-separated value; empty when the server configured none.
 */
public class SupportInfoProvider {

    private final SupportInfo supportInfo;

    @Inject
    public SupportInfoProvider(final SupportInfo supportInfo) {
        this.supportInfo = supportInfo;
    }

    public String getSupportInfo() {
        final KeyValueStore info = new KeyValueStore();
        put(info, SupportInfo.COMPANY_NAME.getKey(), supportInfo.getCompanyName());
        put(info, SupportInfo.COMPANY_PHONE.getKey(), supportInfo.getCompanyPhone());
        put(info, SupportInfo.COMPANY_EMAIL.getKey(), supportInfo.getCompanyEmail());
        return info.size() == 0 ? "" : info.toColonString();
    }

    private static void put(final KeyValueStore info, final String key, final String value) {
        if (value != null) {
            info.putString(key, value);
        }
    }
}
