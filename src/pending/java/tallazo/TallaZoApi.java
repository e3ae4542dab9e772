package tallazo;

import java.net.MalformedURLException;
import java.net.URL;

import qh.e0_2;

import wh.f_2;

public interface TallaZoApi {
    /**
     * Throws MalformedURLException when the stored URL text cannot be parsed.
     */
    URL getAuthUrl() throws MalformedURLException;

    Object saveAuthTokenUrl(URL authTokenUrl, f_2<? super e0_2> continuation);

    Object saveClientId(String clientId, f_2<? super e0_2> continuation);

    String getClientId();

}
