package app.ota2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

public class OtaUpdater {
    /**
     * The bundle key is the decimal text of the code, so a receiver reads the value with
     * msg.getData().getString(Integer.toString(msg.what)); the message is handled on the Handler's
     * own thread.
     */
    private static void sendStatus (Handler handler, int what, String value)
    {
        Message message = handler.obtainMessage();
        message.what = what;
        Bundle msgBundle = new Bundle();
        String key = Integer.toString(what);

        msgBundle.putString(key, value);
        message.setData(msgBundle);
        handler.sendMessage(message);

    }

    public static void verifyPackage(Context context, final Handler handler) {
        // Progress callbacks arrive from the verification call; a value of 100 or more is reported
        // as code 10, anything lower as code 12 carrying the percentage as text.
        RecoverySystem.ProgressListener listener = new RecoverySystem.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (progress >= 100)
                {
                    sendStatus(handler, 10, "100");
                }
                else
                {
                    sendStatus(handler, 12, "" + progress);
                }

            }
        };

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String otaFilePath = Environment.getExternalStorageDirectory()
                        .toString() + "/ota/update.zip";
                File file = new File(otaFilePath);

                // A null certificate file makes RecoverySystem check against the system's default
                // update certificates.
                try {
                    // if signature is not valid, SignatureException will be
                    // thrown.
                    RecoverySystem.verifyPackage(file, listener, null);
                } catch (IOException e) {
                    sendStatus(handler, 13,"" + e.toString());
                } catch (SignatureException e) {
                    sendStatus(handler, 11,"" + e.toString());
                } catch (SecurityException e) {
                    sendStatus(handler, 13,"" + e.toString());
                } catch (GeneralSecurityException e) {
                    sendStatus(handler, 13,"" + e.toString());
                } catch (Exception e) {
                    sendStatus(handler, 13,"" + e.toString());
                }
                return null;
            }

        };
        task.execute();
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A device with no active network returns null here, which counts as disconnected.
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    /**
     * Runs the remote check off the UI thread; results reach the caller only through the handler,
     * so onPostExecute has nothing to do.
     */
    private static class OtaCheckTask extends AsyncTask<Void, String, Void> {
        String otaUrl;
        Context context;
        Handler handler;
        /**
         * Holds the parsed properties of the downloaded package, or null when the download or
         * parsing failed.
         */
        BuildPropParser parser = null;

        public OtaCheckTask(Context context, String url, Handler handler) {
            this.context = context;
            this.otaUrl = url;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            /*
             * a. check if ota url is reachable
             * 
             * b. get ota zip and check ota at background
             * 
             * c. send status to handler
             */
            URL url = null;
            // A malformed URL leaves url null; isUrlReachable then fails inside openConnection,
            // catches the exception and returns false, so the caller gets code 23 with "OTA url is
            // not valid".
            try {
                url = new URL(otaUrl);
            } catch (MalformedURLException e) {
                Log.e("EloSecureUtil", "OTA url MalformedURLException");
            }
            if (isNetworkConnected(context)) {
                if (isUrlReachable(url)) {
                    parser = downloadPackage(url,context);
                    // When parsing fails only a log line is written and no status is sent, so the
                    // handler hears nothing in this case.
                    if(parser!= null)
                    {
                        // Build.TIME is in milliseconds while ro.build.date.utc is in seconds,
                        // hence the factor 1000: "1600000000" becomes 1600000000000.
                        Long deviceVersion = Build.TIME;
                        Long newVersion = 0L;
                        try {
                            String d = parser.getProperty("ro.build.date.utc");
                            // A missing property or a parse error leaves newVersion at 0, which is
                            // below any real build time and so yields code 20.
                            newVersion = Long.parseLong(d == null ? "0" : d);
                            newVersion *=1000;
                        } catch (Exception e) {
                            Log.e("EloSecureUtil", "build_date parse error");
                        }
                        //Compare device version with server version.
                        if (newVersion > deviceVersion)
                        {
                            sendStatus(handler,21,"New OTA Available");
                        }else if(newVersion.equals(deviceVersion))
                        {
                            sendStatus(handler,22,"Device is up to Date");
                        }else
                        {
                            sendStatus(handler,20,"No New OTA available");
                        }
                    }
                    else
                    {
                        Log.e("EloSecureUtil", "BuildPropParser is null");
                    }

                } else {
                    sendStatus(handler,23,"OTA url is not valid");
                    Log.e("EloSecureUtil", "OTA url is not valid");
                }

            } else {
                sendStatus(handler,23,"Network connection error");
                Log.e("EloSecureUtil", "Network connection error");
            }
            return null;
        }

    }

    /*
     * Check if url's response is HTTP OK
     */
    private static boolean isUrlReachable(URL url) {
        int codeOfURL = 404;
        HttpURLConnection con;
        try
        {
            // This setting is static and applies to every HttpURLConnection in the process; with
            // redirects off, a 3xx answer is returned as is and fails the 200 test.
            HttpURLConnection.setFollowRedirects(false);
            con = (HttpURLConnection) url.openConnection();
            // HEAD fetches only the status line and headers, so reachability is checked without
            // transferring the package.
            con.setRequestMethod("HEAD");
            codeOfURL = con.getResponseCode();
        }
        catch (EOFException e)
        {
            e.printStackTrace();
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // Only exactly 200 counts as reachable; 204, 206 or any redirect returns false.
        return codeOfURL == 200 ? true : false;
    }

    /*
     * Download update package from remote url.
     */
    private static BuildPropParser downloadPackage(URL url,  Context context) {
        InputStream input = null;
        try {
            url.openConnection();
            input = url.openStream();
            // The whole response body is held in memory before parsing, so memory use grows with
            // the package size.
            ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
            byte[] buffer = new byte[153600];

            Log.i("EloSecureUtil", "start download: " + url.toString() + "to buffer");
            int length = 0;
            int byteCopied = 0;
            // read returns -1 at end of stream, which ends the loop; byteCopied is an int and only
            // feeds the log line.
            while ((length = input.read(buffer)) > 0) {
                outputStream.write(buffer,0,length);
                buffer = new byte[153600];
                byteCopied +=length;
            }
            Integer lengthInByte = new Integer(byteCopied);
            Log.i("EloSecureUtil", "download finish:" + lengthInByte.toString()  + "bytes download");
            input.close();
            // Any IOException or other exception from the stream or the parser falls through to
            // the catches, and the method returns null.
            return new BuildPropParser(outputStream,context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            // Runs on every path, including after the explicit close on success, so the stream is
            // closed even when reading fails.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /*
     * Check local update package.
     */
    private static void checkLocalPackage(Context context, String path, Handler handler) {
        try {
            File file = new File(path);
            // A missing file returns silently with no status message sent to the handler.
            if (!file.exists())
                return;

            // Unlike the remote path, parsing happens on the calling thread, so a call from the UI
            // thread blocks it while the file is read.
            BuildPropParser parser = new BuildPropParser(file,context);
            Long deviceVersion =  Build.TIME;
            Long newVersion = 0L;
            try {
                String d = parser.getProperty("ro.build.date.utc");
                newVersion = Long.parseLong(d == null ? "0" : d);
                newVersion *=1000;
            } catch (Exception e) {
                Log.e("EloSecureUtil", "build_date parse error");
            }
            //Compare device version with package version.
            if (newVersion > deviceVersion)
            {
                sendStatus(handler,21,"New OTA Available");
            }else if(newVersion.equals(deviceVersion))
            {
                sendStatus(handler,22,"Device is up to Date");
            }else
            {
                sendStatus(handler,20,"No New OTA available");
            }

        } catch (IOException e) {
            sendStatus(handler, 23, "" + e.toString());
            Log.e("EloSecureUtil", "BuildPropParser IOException" + e.toString());
        }
        catch (Exception e) {
            sendStatus(handler, 23, "" + e.toString());
            Log.e("EloSecureUtil", "BuildPropParser Exception" + e.toString());
        }

    }

    /*
     * Check the OTA package at a remote url or local file path against the device build.
     */
    public static void checkOtaStatus(Context context,String url, Handler handler) {
        // Context is not checked here; a null context fails later in the chosen path.
        if (url == null || handler == null) {
            Log.e("EloSecureUtil", "checkOTAStatus - Has null arguments");
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            OtaCheckTask task = new OtaCheckTask(context, url, handler);
            task.execute();
        } else if(url.startsWith("file://")) 
        {
            checkLocalPackage(context, url.replaceFirst("file://", ""), handler);
        }else
        {
            sendStatus(handler, 23, "Invalid url or file path");
            Log.e("EloSecureUtil", "checkOTAStatus - invalid url");
        }
        
        
    }

    /*
     * Apply OTA
     */
    public static void applyUpdate(Context context, Handler handler) {
        String otaFilePath = Environment.getExternalStorageDirectory()
                .toString() + "/ota/update.zip";
        File file = new File(otaFilePath);
        if (file.exists()) {
            // Code 31 is sent before the broadcast, so it only means the request was issued, not
            // that the update succeeded.
            sendStatus(handler,31," OTA is applying . Please wait...");
            Intent intent = new Intent("android.intent.action.APPLY_OTA");
            intent.setAction("android.intent.action.APPLY_OTA");
            // Only receivers holding the named permission get the ordered broadcast; no result
            // receiver is passed, and -1 is the initial result code.
            context.sendOrderedBroadcast(
                    intent,
                    "elo.permission.ELO_SECURE",null, null,
                    -1, null, null);
        } else {
            // Code 30 is reported when ota/update.zip is absent, so no broadcast is sent.
            sendStatus(handler, 30, "OTA File not found.");
        }
    }
}
