/*
 * Adapts the enrollment screen controller to the provisioning flow, where the type of enrollment
 * exception chooses the setup type. A normal completion is shown as an InvalidResponseException
 * error. A not-allowed exception sends AEDO back through the navigator, a failed attestation sends
 * OOMP, and any other exception is reported through Preconditions.fail before falling back to
 * AEDO. Each of these decisions leaves through finishWithExtras.
 */
package app.provisioning.navigation;

import androidx.appcompat.app.AppCompatActivity;

import app.auth2.AttestationFailedException;
import app.auth2.EnrollmentException;
import app.auth2.EnrollmentNotAllowedException;
import app.auth2.InvalidResponseException;

import enrollment8.EnrollmentScopeController;

import errorhandling.ExceptionHandler;

import java.util.Arrays;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import messagedialog.MessageDialogFragment;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import provisioning2.SetupType;

public final class ProvisioningScreenController extends EnrollmentScreenController {
    private static final String enrollmentTypeSimpleName = SetupType.class.getSimpleName();
    /**
     * Each map holds one entry whose key is SetupType's simple class name and whose value is the
     * chosen type's getName().
     */
    private static final Map<String, String> aedoExtras = MapsKt.mapOf(TuplesKt.to(enrollmentTypeSimpleName, SetupType.AEDO.getName()));
    private static final Map<String, String> oompExtras = MapsKt.mapOf(TuplesKt.to(enrollmentTypeSimpleName, SetupType.OOMP.getName()));

    public ProvisioningScreenController(AppCompatActivity activity,
                                        ExceptionHandler<EnrollmentException> enrollmentExceptionViewFactory,
                                        ExceptionHandler<Throwable> internalExceptionViewFactory,
                                        FlowNavigator provisioningNavigator,
                                        EnrollmentScopeController enrollmentScope) {
        super(activity, enrollmentExceptionViewFactory, internalExceptionViewFactory, provisioningNavigator, enrollmentScope);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(enrollmentExceptionViewFactory, "enrollmentExceptionViewFactory");
        Intrinsics.checkNotNullParameter(internalExceptionViewFactory, "internalExceptionViewFactory");
        Intrinsics.checkNotNullParameter(provisioningNavigator, "provisioningNavigator");
        Intrinsics.checkNotNullParameter(enrollmentScope, "enrollmentScope");
        this.navigator2 = provisioningNavigator;
        this.enrollmentScope = enrollmentScope;
    }

    @Override
    public void onEnrollmentComplete() {
        // A completed enrollment is not treated as success in this flow; the user sees an error
        // screen instead.
        showEnrollmentError(new InvalidResponseException());
    }

    @Override
    public void handleEnrollmentException(EnrollmentException enrollmentException) {
        Intrinsics.checkNotNullParameter(enrollmentException, "enrollmentException");
        if (enrollmentException instanceof EnrollmentNotAllowedException) {
            finishWithExtras(aedoExtras);
        } else if (enrollmentException instanceof AttestationFailedException) {
            finishWithExtras(oompExtras);
        } else {
            StringCompanionObject formatter = StringCompanionObject.INSTANCE;
            // For example, an InvalidResponseException yields "Got an unsupported response from
            // DSE InvalidResponseException. Defaulting to AEDO." The AEDO fallback on the next
            // lines runs only if Preconditions.fail returns.
            String message = String.format("Got an unsupported response from DSE %s. Defaulting to AEDO.", Arrays.copyOf(new Object[]{enrollmentException.getClass().getSimpleName()}, 1));
            Intrinsics.checkNotNullExpressionValue(message, "format(...)");
            Preconditions.fail(message);
            finishWithExtras(aedoExtras);
        }
    }

    @Override
    public MessageDialogFragment createDefaultFragment() {
        // Shows the provisioning message string instead of the empty dialog the base controller
        // uses.
        return MessageDialogFragment.FACTORY.createWithMessage(StringIds.provisioningMessageId);
    }

    /**
     * Navigates back with the extras first, then exits the enrollment scope and finishes this
     * activity, so the extras are handed over before the screen goes away.
     */
    private final void finishWithExtras(Map<String, String> map) {
        this.navigator2.navigateBackWithExtras(map);
        this.enrollmentScope.exit();
        finishActivity();
    }

    private final FlowNavigator navigator2;
    private final EnrollmentScopeController enrollmentScope;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
}
