/*
 * Builds a fragment from a ViewConfig's URL and heading, picking the fragment class by the config
 * type.
 */
package app.enrollment.mapper;

import android.net.Uri;

import app.auth2.ViewConfig;
import app.provisioning.navigation.RetainedInstanceFragment;

import enrollment.terms.TermsAndConditionsFragment;
import enrollment.terms.TermsFragment;

import errorhandling.ExceptionMapper;

public class WebViewConfigMapper implements ExceptionMapper<ViewConfig, RetainedInstanceFragment> {

    @Override
    public RetainedInstanceFragment handle(final ViewConfig viewConfig) {
        final Uri uri = Uri.parse(viewConfig.getUrl());

        // Only the WEB type gives TermsFragment; any other type, including null, gives
        // TermsAndConditionsFragment with the same URI and heading.
        if (ViewConfig.ViewConfigType.WEB == viewConfig.getViewConfigType()) {
            return TermsFragment.newInstance(uri, viewConfig.getHeading());
        }

        return TermsAndConditionsFragment.newInstance(uri, viewConfig.getHeading());
    }
}
