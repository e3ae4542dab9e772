package comm.messages;

import java.util.Map;

import javax.inject.Provider;

import net.quaritor.comm.CommMsg;
import net.quaritor.ssl.DefaultHostnameVerifier;
import net.quaritor.ssl.DelegatingTrustChecker;
import tunnel.WireMessageDecoder;

public final class SecurityModule {
    public static final SecurityModule INSTANCE = new SecurityModule();

    private SecurityModule() {
        // use INSTANCE instance
    }

    public final DelegatingTrustChecker createTrustChecker(final KeyStoreConfig tlsSettingsProvider) {
        return new DelegatingTrustChecker(tlsSettingsProvider,
                new DefaultHostnameVerifier(tlsSettingsProvider));
    }

    public final WireMessageDecoder createMessageDispatcher(final Map<Integer, Provider<CommMsg>> commMessages) {
        return new WireMessageDecoder(commMessages);
    }
}
