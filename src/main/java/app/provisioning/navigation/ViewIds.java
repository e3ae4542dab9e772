package app.provisioning.navigation;

import net.quaritor.mobicontrol.core.R;

/**
 * Holder for R.id IDs
 */
public final class ViewIds {
    public static int fragmentContainerId = 2131362541;
    public static int viewId7f0a02e8 = 2131362536;
    public static int viewId7f0a02e9 = 2131362537;
    public static int viewId7f0a02eb = 2131362539;
    public static int viewId7f0a02ec = 2131362540;
    public static int viewId7f0a02ee = 2131362542;
    public static int viewId7f0a02f0 = 2131362544;
    public static int viewId7f0a02f1 = 2131362545;
    public static int viewId7f0a02f2 = 2131362546;
    public static int viewId7f0a02f3 = 2131362547;
    public static int viewId7f0a02f4 = 2131362548;
    public static int viewId7f0a02f5 = 2131362549;
    public static int viewId7f0a02f6 = 2131362550;
    public static int viewId7f0a02f7 = 2131362551;
    public static int viewId7f0a0408 = 2131362824;
    // Named by the restful enrolment screen (TallaZoFlowActivity); the first commit's holder lacks it.
    public static int toolbar = R.id.toolbar;
    // Named by messagedialog.MessageDialogFragment; the first commit's holder lacks it.
    public static int messageText = R.id.message_text;
    // Named by enrollment10.TallaZoFailedStatusFragment (its reason text and retry button); the first commit's holder lacks them.
    public static int viewId04 = R.id.enrollment_failed_reason;
    public static int viewId03 = R.id.enrollment_failed_retry;
    // Named by enrollment.terms.TermsFragment (its web view); the first commit's holder lacks it.
    public static int termsWebView = R.id.terms_web_view;
    // Named by the restful enrolment's web view sign-in (TallaZoWebViewAuthActivity); the first commit's holder lacks it.
    public static int webView = R.id.auth_web_view;
    // Named by the restful enrolment's Play services step (GooglePlayServicesStatusFragment); the first commit's holder lacks them.
    public static int statusProgressBar = R.id.play_services_progress;
    public static int statusText = R.id.play_services_status;
    public static int retryButton = R.id.play_services_retry;
}
