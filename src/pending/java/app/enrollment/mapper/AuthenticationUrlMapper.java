/*
 * Builds the start-authentication fragment from an OAuthConfig, parsing both URLs into Uri values.
 */
package app.enrollment.mapper;

import android.net.Uri;

import app.auth2.OAuthConfig;

import enrollment.ui.TallaZoStartAuthenticationFragment;

import errorhandling.ExceptionMapper;

public class AuthenticationUrlMapper implements ExceptionMapper<OAuthConfig, TallaZoStartAuthenticationFragment> {

    @Override
    public TallaZoStartAuthenticationFragment handle(final OAuthConfig oAuthConfig) {
        // Arguments are the authentication Uri, client id, scope, then the token Uri; client id
        // and scope pass through unchanged.
        return TallaZoStartAuthenticationFragment.newInstance(
                Uri.parse(oAuthConfig.getAuthenticationUrl()),
                oAuthConfig.getClientId(),
                oAuthConfig.getScope(),
                Uri.parse(oAuthConfig.getTokenUrl()));
    }
}
