package app.provisioning.navigation;

import net.quaritor.mobicontrol.core.R;

/**
 * Holder for R.layout IDs
 */
public final class LayoutIds {
    public static int layoutId7f0d002c = 2131558444;
    public static int layoutId7f0d00d2 = 2131558610;
    public static int layoutId7f0d00d3 = 2131558611;
    public static int layoutId7f0d00d4 = 2131558612;
    public static int layoutId7f0d00d5 = 2131558613;
    public static int layoutId7f0d00d6 = 2131558614;
    public static int layoutId7f0d00d7 = 2131558615;
    public static int layoutId7f0d00d8 = 2131558616;
    public static int layoutId7f0d00d9 = 2131558617;
    // Named by the restful enrolment screen (TallaZoFlowActivity); the first commit's holder lacks it.
    public static int enrollment_restful_root_layout = R.layout.enrollment_restful_root_layout;
    // Named by messagedialog.MessageDialogFragment; the first commit's holder lacks it.
    public static int messageDialog = R.layout.message_dialog;
    // Named by enrollment10.TallaZoFailedStatusFragment; the first commit's holder lacks it.
    public static int layoutId04 = R.layout.enrollment_failed_status;
    // Named by enrollment.terms.TermsFragment; the first commit's holder lacks it.
    public static int termsFragment = R.layout.fragment_terms_web;
    // Named by the restful enrolment's web view sign-in (TallaZoWebViewAuthActivity); the first commit's holder lacks it.
    public static int webViewAuthActivity = R.layout.web_view_auth_activity;
    // Named by the restful enrolment's Play services step (app.enrollment.viewmodel.GooglePlayServicesStatusFragment); the first commit's holder lacks it.
    public static int googlePlayServicesStatusFragment = R.layout.google_play_services_status;
}
