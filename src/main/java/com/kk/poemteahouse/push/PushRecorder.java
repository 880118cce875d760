/*
 * Holds two unrelated helpers. recordPushTime logs an analytics event stamped with the current
 * hour. isShareRecorded remembers share ids in a small newline-separated file in the app's files
 * directory, so that a repeated id can be detected. Once the file holds four ids, each new id
 * replaces the last line and the first three stay. Read and write failures are reported through
 * Analytics.reportError rather than thrown.
 */
package com.kk.poemteahouse.push;

import android.content.Context;
import android.text.TextUtils;

import com.kk.poemteahouse.analytics.Analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PushRecorder {

    public static final String TAG = "PushTag";

    public static void recordPushTime(Context context, String eventKey) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // A time of 14:37 is logged as "...14:00:00", with the month shifted by one from
        // Calendar's zero-based index.
        Analytics.logEvent(context, eventKey, "push_time_key",
            String.format("%d-%d-%d %d:00:00", year, month, day, hour));
    }

    /**
     * Number of old lines kept when the file is rewritten; with the new id appended, the file
     * holds at most this plus one.
     */
    private static final int MAX_KEPT_IDS = 3;

    // Returns true if the id was already in the share file, otherwise records it there
    public static boolean isShareRecorded(Context context, String id) {
        boolean contains = false;
        // An empty or null id returns false and never touches the file.
        if (!TextUtils.isEmpty(id)) {
            String path = context.getFilesDir().getPath();
            ensureDir(path);

            File f = new File(path + "/kkpush_share");
            // A missing or zero-length file cannot hold the id, so the id is written fresh and the
            // call returns false.
            if (f.exists() && f.length() > 0L) {
                contains = PushRecorder.updateShareFile(f, id);
            } else {
                PushRecorder.writeShareFile(f, id);
            }
        }
        return contains;
    }

    private static void ensureDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private static void writeShareFile(File file, String id) {
        StringBuffer buf = new StringBuffer();
        buf.append(id).append("\n");
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates any existing content, so the file ends up holding just
            // this one id.
            fos = new FileOutputStream(file);
            fos.write(buf.toString().getBytes());
            fos.flush();
        } catch (Exception e){
            // Element 0 is this method's own frame, so the report names this file and the line of
            // this statement.
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
                    Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
                }
            }
        }
    }

    /**
     * Returns true and leaves the file unchanged if any line equals the id, ignoring case.
     * Otherwise it rewrites the file as the first MAX_KEPT_IDS lines plus the new id, so the file
     * never grows past four lines. For example, "a,b,c,d" plus "e" becomes "a,b,c,e".
     */
    private static boolean updateShareFile(File file, String id) {
        boolean exist = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // The buffer is sized to the whole file, so one read is expected to cover all of it.
            byte[] buffer = new byte[(int)file.length()];
            fis = new FileInputStream(file);
            // Both paths through the body end in break, so the loop runs at most once and only the
            // first read is used.
            while (-1 != fis.read(buffer, 0, buffer.length)) {
                String result = new String(buffer, "UTF-8");
                if (!TextUtils.isEmpty(result)) {
                    // split drops trailing empty strings, so "a\nb\n" yields two entries, not
                    // three.
                    String[] tmp = result.split("\n");
                    exist = containsIgnoreCase(tmp, id);
                    if (exist) {
                        break;
                    }
                    StringBuffer buf = new StringBuffer();
                    // With three or more ids, only the first three are kept. With fewer, the raw
                    // text is kept, which already ends in a newline, so "a\nb\n" plus "c" becomes
                    // "a\nb\nc\n".
                    if (tmp.length >= MAX_KEPT_IDS) {
                        for (int i = 0; i < MAX_KEPT_IDS; i++) {
                            buf.append(tmp[i]).append("\n");
                        }
                    } else {
                        buf.append(result);
                    }
                    buf.append(id).append("\n");
                    fos = new FileOutputStream(file);
                    fos.write(buf.toString().getBytes());
                    fos.flush();
                }
                break;
            }
        } catch (Exception e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
        } finally {
            try {
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            } catch (IOException e) {
                StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
                Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
            }
        }
        return exist;
    }

    private static boolean containsIgnoreCase(String[] src, String dst) {
        boolean found = false;
        for (String s : src) {
            if (s.equalsIgnoreCase(dst)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
