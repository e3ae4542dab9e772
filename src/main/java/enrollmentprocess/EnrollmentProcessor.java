package enrollmentprocess;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.inject.Inject;

import app.enrollment2.GooglePlayUserStatus;
import app.enrollment2.RestfulGooglePlayStatusInfo;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Google Play services' state for the restful enrolment's Play services step
 * (app.enrollment.viewmodel.GooglePlayServicesStatusFragment). Written from its callers, which read
 * only its result stream: each collection checks Play services once. Available is SUCCESS;
 * updating is SERVICE_UPDATING; any other state is an error, flagged when the user can resolve it.
 */
public class EnrollmentProcessor {
    private final Context context;

    @Inject
    public EnrollmentProcessor(Context context) {
        this.context = context;
    }

    public Flow<RestfulGooglePlayStatusInfo> getResults() {
        return FlowKt.asFlow(this::readStatus);
    }

    private RestfulGooglePlayStatusInfo readStatus() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(context);
        if (code == ConnectionResult.SUCCESS) {
            return new RestfulGooglePlayStatusInfo(false, GooglePlayUserStatus.SUCCESS);
        }
        if (code == ConnectionResult.SERVICE_UPDATING) {
            return new RestfulGooglePlayStatusInfo(true, GooglePlayUserStatus.SERVICE_UPDATING);
        }
        return new RestfulGooglePlayStatusInfo(availability.isUserResolvableError(code), GooglePlayUserStatus.UNKNOWN);
    }
}
