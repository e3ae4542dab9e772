/*
 * Maps any FetchException to a new GooglePlayServicesStatusFragment; the exception is ignored, so
 * every fetch failure gets the same screen.
 */
package app.enrollment.mapper;

import app.enrollment.viewmodel.GooglePlayServicesStatusFragment;

import errorhandling.ExceptionMapper;

import fetch.error.FetchException;

public class EmptyViewMapper implements ExceptionMapper<FetchException, GooglePlayServicesStatusFragment> {

    @Override
    public GooglePlayServicesStatusFragment handle(final FetchException fetchException) {
        return GooglePlayServicesStatusFragment.newInstance();
    }
}
