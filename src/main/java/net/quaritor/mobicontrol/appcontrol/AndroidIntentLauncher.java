/*
 * Launches Android activities, services and broadcasts for the app-control layer from either a raw
 * string or an IntentWrapper, which each method casts to AndroidIntentWrapper to reach the native
 * Intent. Activity starts built from intents go through ApplicationStartManager, while broadcasts,
 * services and the result-proxy activity are handed straight to the Context. The methods ending in
 * _IoAF18A report the exceptions they catch by returning a Kotlin failure object wrapping an
 * IntentLauncherException, and return null on success; startActivity(String) throws instead.
 * Result requests pass through StartActivityForResultActivity, which both startActivityForResult
 * and cancelLastActivityForResult launch into a cleared task.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

import com.google.inject.Inject;

import kotlin.Result;
import kotlin.ResultKt;

public final class AndroidIntentLauncher implements IntentLauncher {
    private final ApplicationStartManager applicationStartManager;
    private final Context context;

    @Inject
    public AndroidIntentLauncher(final ApplicationStartManager applicationStartManager, final Context context) {
        this.applicationStartManager = applicationStartManager;
        this.context = context;
    }

    @Override
    public void cancelLastActivityForResult() {
        // Launches the same proxy activity as startActivityForResult but with no id or request
        // extras, and CLEAR_TASK discards whatever the task holding it already contained.
        final Intent intent = new Intent(this.context, StartActivityForResultActivity.class);
        // Starting activity from non activity context requires this flag
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public ComponentName resolveDefaultActivity(final IntentWrapper intentWrapper) {
        Intent intent = ((AndroidIntentWrapper) intentWrapper).getNativeIntent();
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT; a null
        // answer, or one without activityInfo, makes this method return null instead of a
        // component.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        } else {
            String packageName = resolveInfo.activityInfo.packageName;
            // targetActivity is set only for activity aliases, so for a plain activity the class
            // name is the activity's own name.
            String className = resolveInfo.activityInfo.targetActivity != null
                    ? resolveInfo.activityInfo.targetActivity
                    : resolveInfo.activityInfo.name;
            // The result is this package's own ComponentName type, not
            // android.content.ComponentName.
            return new ComponentName(packageName, className);
        }
    }

    @Override
    public Object sendBroadcast_IoAF18A(IntentWrapper intentWrapper) {
        try {
            // The cast sits inside the try, so a ClassCastException from a wrapper of another type
            // becomes a failure value, like any exception raised while sending.
            context.sendBroadcast(((AndroidIntentWrapper) intentWrapper).getNativeIntent());
            return null;
        } catch (Exception e) {
            return ResultKt.createFailure(new IntentLauncherException(e));
        }
    }

    @Override
    public void startActivity(final String intentStarterString) throws IntentLauncherException {
        final Intent intent;
        // A flattened component string such as "com.example/.Main" yields an explicit intent for
        // that class; a string without a slash, such as "com.example", makes unflattenFromString
        // return null and is treated as a package name whose launch intent is looked up.
        intent = android.content.ComponentName.unflattenFromString(intentStarterString) == null
                ? context.getPackageManager().getLaunchIntentForPackage(intentStarterString)
                : new Intent().setComponent(android.content.ComponentName.unflattenFromString(intentStarterString));

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, so the launch is refused here.
        if (intent == null) {
            throw new IntentLauncherException("Failed to create a proper intent");
        }

        // Starting activity from non activity context requires this flag
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Both failure types from the start are rethrown as IntentLauncherException, so
            // callers handle a single checked type.
            applicationStartManager.startApplication(context, intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            throw new IntentLauncherException(activityNotFoundException);
        } catch (SecurityException securityException) {
            throw new IntentLauncherException(securityException);
        }
    }

    @Override
    public Object startActivity_IoAF18A(final IntentWrapper intentWrapper) {
        try {
            final Intent intent = ((AndroidIntentWrapper) intentWrapper).getNativeIntent();
            // Starting activity from non activity context requires this flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Exceptions other than the three caught below are not mapped and reach the caller.
            applicationStartManager.startApplication(context, intent);
            return null;
        } catch (ActivityNotFoundException e) {
            // Only a missing activity is tagged COMPONENT_NOT_FOUND, so callers can tell it apart
            // from permission and runtime failures, which carry the untyped exception.
            return ResultKt.createFailure(
                    new IntentLauncherException(e, IntentLauncherException.Type.COMPONENT_NOT_FOUND));
        } catch (SecurityException e) {
            return ResultKt.createFailure(new IntentLauncherException(e));
        } catch (AndroidRuntimeException e) {
            return ResultKt.createFailure(new IntentLauncherException(e));
        }
    }

    @Override
    public void startActivityForResult(long activityForResultId, IntentWrapper intentWrapper) {
        final Intent intent = ((AndroidIntentWrapper) intentWrapper).getNativeIntent();
        final Bundle bundle = new Bundle();
        bundle.putLong("ACTIVITY_FOR_RESULT_ID", activityForResultId);
        // The original intent is not started here; it is nested as a Parcelable extra, next to the
        // id, in the request that starts StartActivityForResultActivity.
        bundle.putParcelable("START_ACTIVITY_FOR_RESULT_REQUEST", intent);
        final Intent intentRequest = new Intent(this.context, StartActivityForResultActivity.class);
        // Starting activity from non activity context requires this flag
        intentRequest.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentRequest.putExtras(bundle);
        context.startActivity(intentRequest);
    }

    @Override
    public Object startService_IoAF18A(IntentWrapper intentWrapper) {
        try {
            final Intent intent = ((AndroidIntentWrapper) intentWrapper).getNativeIntent();
            // startService returns null when no matching service exists; that case gets
            // COMPONENT_NOT_FOUND, as a SecurityException does below.
            final android.content.ComponentName componentName = context.startService(intent);
            if (componentName != null) {
                return null;
            }
            return ResultKt.createFailure(new IntentLauncherException(
                    new RuntimeException("Service does not exist"), IntentLauncherException.Type.COMPONENT_NOT_FOUND));
        } catch (SecurityException securityException) {
            return ResultKt.createFailure(
                    new IntentLauncherException(securityException, IntentLauncherException.Type.COMPONENT_NOT_FOUND));
        } catch (IllegalStateException illegalStateException) {
            // IllegalStateException gets its own ILLEGAL_STATE type; this clause has to come
            // before the general Exception clause, or it would be unreachable and the code would
            // not compile.
            return ResultKt.createFailure(
                    new IntentLauncherException(illegalStateException, IntentLauncherException.Type.ILLEGAL_STATE));
        } catch (Exception e) {
            return ResultKt.createFailure(new IntentLauncherException(e));
        }
    }
}
