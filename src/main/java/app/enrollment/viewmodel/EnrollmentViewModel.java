/*
 * ViewModel that exposes the processor's flow of Google Play status info to the UI. It holds no
 * state beyond the processor and returns whatever getResults gives.
 */
package app.enrollment.viewmodel;

import androidx.lifecycle.ViewModel;

import app.enrollment2.RestfulGooglePlayStatusInfo;

import enrollmentprocess.EnrollmentProcessor;
import kotlinx.coroutines.flow.Flow;

public final class EnrollmentViewModel extends ViewModel {
    private final EnrollmentProcessor processor;

    public EnrollmentViewModel(EnrollmentProcessor processor) {
        super();
        this.processor = processor;
    }

    public final Flow<RestfulGooglePlayStatusInfo> getResultFlow() {
        return this.processor.getResults();
    }
}
