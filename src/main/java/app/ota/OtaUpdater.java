/*
 * Verifies an OTA package on a background thread and, only when verification passes, hands
 * installation to a receiver by ordered broadcast, reporting each stage to the caller's Handler.
 * startUpdate checks its inputs, then runs RecoverySystem.verifyPackage on the shared thread pool
 * with a listener that forwards progress. A verified package leads to applyUpdate, which sends a
 * token broadcast and then the apply broadcast. Every status report goes through notifyHandler as
 * a Message whose what is the status code.
 */
package app.ota;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

public class OtaUpdater {
    /**
     * Sends an ordered broadcast with fixed extras plus this app's package name; only receivers
     * holding the named permission get it, and with no result receiver nothing comes back here.
     */
    private static void sendTokenBroadcast(Context context) {
        Intent intent =  new Intent("android.intent.action.RECEIVE_INCOMING_TOKEN");
        intent.setAction("android.intent.action.RECEIVE_INCOMING_TOKEN");
        intent.putExtra("magic" , "MAGIC_TOKEN_PLACEHOLDER");
        intent.putExtra("token" , "token");
        intent.putExtra("orgId" , "orgId");
        intent.putExtra("userId" , "userId");
        intent.putExtra("apiaccess" , "android.intent.action.APPLY_OTA");
        intent.putExtra("pkgName", context.getPackageName());
        context.sendOrderedBroadcast(intent, 	"elo.permission.ELO_SECURE", null, null, -1, null, null);
    }

    public static void startUpdate(final Context context, final String path, final Handler handler) {
        // A null handler cannot be told anything, so this failure only reaches the log.
        if (handler == null) {
            Log.e("EloViewOTASDK", "Please provide valid input.");
            return;
        }
        if (context == null) {
            // 10 * -1 is -10, the code reported for a missing context.
            notifyHandler(handler, 10 * -1, "Please provide valid context.");
            return;
        }
        final RecoverySystem.ProgressListener listener = new RecoverySystem.ProgressListener() {
            public void onProgress(int progress) {
                // Reaching 100 means the package is hashed; its signature is checked after that,
                // so the update is applied only once verifyPackage returns. Lower values are
                // reported as what = 12, with the percentage as text.
                if (progress >= 100) {
                    OtaUpdater.notifyHandler(handler, 10, "100");
                } else {
                    OtaUpdater.notifyHandler(handler, 12, progress + "");
                }
            }
        };
        // Verification reads the whole file, so it runs on a pool thread rather than the caller's;
        // results arrive through the Handler on its own looper.
        new AsyncTask<Void, Integer, Void>() {
            protected Void verifyPackage(Void... params) {
                String filePath;

                // TextUtils.isEmpty is true for both null and "", so either falls back to
                // ota/update.zip under external storage.
                if (TextUtils.isEmpty(path)) {
                    filePath = Environment.getExternalStorageDirectory() + "/ota/update.zip";
                } else {
                    filePath = path;
                }
                Log.d("EloViewOTASDK", "OTA FilePath: " + filePath);
                File recoveryFile = new File(filePath);
                try {
                    // verifyPackage throws on a bad signature or unreadable file, so applyUpdate
                    // is reached only for a verified package; the null certificate argument
                    // selects the system's default certificates.
                    RecoverySystem.verifyPackage(recoveryFile, listener, null);
                    OtaUpdater.applyUpdate(context, path, handler);
                } catch (IOException e) {
                    OtaUpdater.notifyHandler(handler, 13, e.toString() + "");
                } catch (SignatureException e) {
                    OtaUpdater.notifyHandler(handler, 11, e.toString() + "");
                } catch (SecurityException se) {
                    OtaUpdater.notifyHandler(handler, 13, se.toString() + "");
                } catch (GeneralSecurityException ge) {
                    OtaUpdater.notifyHandler(handler, 13, ge.toString() + "");
                } catch (Exception e) {
                    OtaUpdater.notifyHandler(handler, 13, e.toString() + "");
                }
                return null;
            }

            // Only delegates, so verification runs on the pool thread; no progress or result is
            // published through the task itself.
            protected Void doInBackground(Void... voids) {
                return verifyPackage(voids);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private static void applyUpdate(Context context, String path, Handler handler) {
        Log.d("EloViewOTASDK", "OTA is applying. Please wait...");
        // Status 31 is sent before either broadcast, and the token broadcast always goes out
        // before the apply broadcast.
        notifyHandler(handler, 31, "OTA is applying. Please wait...");
        sendTokenBroadcast(context);

        Intent intent = new Intent("android.intent.action.APPLY_OTA");
        intent.putExtra("otapath", path);
        intent.putExtra("pkgName", context.getPackageName());
        // Receivers in stopped apps are also reached.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("android.intent.action.APPLY_OTA");
        context.sendOrderedBroadcast(intent, 	"elo.permission.ELO_SECURE", null, null, -1, null, null);
    }

    /**
     * The text is keyed by the code's decimal string, e.g. progress 42 arrives as what = 12 with
     * key "12" holding "42", so a receiver reads getString(String.valueOf(msg.what)).
     */
    private static void notifyHandler(Handler handler, int what, String message) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(what), message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

}
