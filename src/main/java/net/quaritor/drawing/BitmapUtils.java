/*
 * Provides bitmap helpers and a background profiler that writes frames to storage.
 * isProfilingEnabled reads an integer flag from the app's manifest meta-data, so callers can
 * decide whether to use a BitmapProfiler at all. While the profiler is running, enqueue copies
 * each frame into a bounded queue. start launches a worker thread that drains that queue through
 * saveBitmap and names each file by a running counter and the elapsed milliseconds. stop only
 * clears the shared running flag that both enqueue and the worker read, and a full queue calls
 * stop by itself.
 */
package net.quaritor.drawing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitmapUtils {

    /**
     * Bitmap.copy converts to ARGB_8888 whatever the source config is, so every copy costs four
     * bytes per pixel.
     */
    static Bitmap copyBitmap(Bitmap bm, boolean mutable) {
        // Creates a copy of the bitmap, so that the original is not changed
        return bm.copy(Bitmap.Config.ARGB_8888, mutable);
    }

    public static boolean isProfilingEnabled(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle bundle = ai.metaData;
            if (bundle != null) {
                // Only an integer value of exactly 1 enables profiling; a missing key, any other
                // value, a missing bundle or an unknown package all fall through to false.
                if (bundle.getInt("EnableProfiling", 0) == 1) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return false;
    }

    static void saveBitmap(String filepath, Bitmap bitmap) {
        File file = new File(filepath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is a lossless format, the compression factor (100) is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Failures are only logged, and the caller gets no signal that the file was not
            // written.
            Log.e("Annotations", "Failed creating output file " + file.getAbsolutePath());
        } finally {
            // The stream is closed whether or not writing succeeded, and a failing close is
            // ignored.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static class BitmapProfiler {

        private static final Logger LOG = LoggerFactory.getLogger("BitmapProfiler");

        private static final String OUTPUT_DIRECTORY = "/sdcard/movies/";

        private static final int QUEUE_CAPACITY = 500;

        /**
         * The bound keeps at most 500 copied frames in memory, and offer fails instead of blocking
         * once the queue is full.
         */
        private final BlockingQueue<Bitmap> queue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
        private final AtomicBoolean running = new AtomicBoolean(false);
        private final int counter;
        private final String prefix;

        public BitmapProfiler(String prefix, int value) {
            this.prefix = prefix;
            counter = value;
        }

        public void enqueue(Bitmap bitmap) {
            if (running.get()) {
                // Frames are copied as immutable bitmaps before queueing, so the caller may reuse
                // or recycle its own bitmap while the worker writes the copy later.
                boolean success = queue.offer(copyBitmap(bitmap, false));
                if (!success) {
                    LOG.info("Exhausted capacity, stopping profiler ..");
                    stop();
                }
            }
        }

        public void start() {
            running.set(true);
            final long startTime = System.currentTimeMillis();
            // Each start call launches a new worker, and because running is shared, one stop ends
            // every worker started by this profiler.
            new Thread(new Runnable() {
                boolean isRunning() {
                    return running.get() && !Thread.currentThread().isInterrupted();
                }

                @Override
                public void run() {
                    LOG.info(">>> Started profiling thread ..");
                    // Numbering restarts from the constructor value on each start; for example,
                    // value 7 gives files numbered 7, 8, 9 and onward.
                    int localCounter = counter;
                    while (isRunning()) {
                        try {
                            // The 10 ms timeout lets the loop recheck running and the interrupt
                            // flag about every 10 ms, even when no frame arrives.
                            Bitmap bmp = queue.poll(10, TimeUnit.MILLISECONDS);
                            if (bmp != null) {
                                long timeTaken = System.currentTimeMillis() - startTime;
                                // For example, prefix "frame", counter 7 and 1530 ms since start
                                // give /sdcard/movies/frame7-1530.bmp.
                                final String filepath = OUTPUT_DIRECTORY + prefix + localCounter + "-" + timeTaken + ".bmp";
                                saveBitmap(filepath, bmp);
                                LOG.debug("Saved bitmap with filename {}\npending={}", filepath, queue.size());
                                localCounter++;
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    LOG.info(">>> Terminated profiling thread ..");
                    // Frames still queued when the loop ends are dropped without being saved.
                    queue.clear();
                }
            }).start();
        }

        public void stop() {
            // The worker notices within about one poll timeout, then exits and clears the queue.
            running.set(false);
        }

    }

}
