package permission.appops;

/**
 * The op code table of Android 11 (API 30) and later: the Oreo table plus the all-files access op.
 */
class AppOpCodes110 extends AppOpCodes26 {
    AppOpCodes110() {
        // AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE since API 30.
        opCodes.put("android:manage_external_storage", 92);
    }
}
