/*
 * Checks the push recorder's two jobs: logging the hour at which a push arrived, and remembering
 * share ids in a small file under the app's files directory. The share test takes one file through
 * an empty id, a repeated id and growth past four lines.
 */
package com.kk.poemteahouse.push;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushRecorderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String shareFile() throws Exception {
        // Reads the whole share file as UTF-8 text, one id per line.
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "kkpush_share").toPath()), "UTF-8");
    }

    @Test
    public void pushTimeIsLoggedToTheHour() {
        Calendar c = Calendar.getInstance();
        PushRecorder.recordPushTime(context, "push_key");
        // Calendar months count from 0, hence the +1; the fields are not zero-padded and minutes
        // and seconds are always 00, so hour 9 shows as "9:00:00".
        String expected = "push_time_key=" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":00:00";
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("push_key") && l.msg.endsWith(expected)));
    }

    @Test
    public void shareIdsAreRecordedOnceAndTheFileKeepsFourLines() throws Exception {
        // An empty id counts as not recorded and creates no file.
        assertFalse(PushRecorder.isShareRecorded(context, ""));
        assertFalse(new File(context.getFilesDir(), "kkpush_share").exists());

        assertFalse(PushRecorder.isShareRecorded(context, "a"));
        // "A" matches the stored "a", so the lookup ignores case, yet the file still holds only
        // the first spelling.
        assertTrue(PushRecorder.isShareRecorded(context, "A"));
        assertEquals("a\n", shareFile());

        for (String id : new String[] {"b", "c", "d"}) {
            assertFalse(PushRecorder.isShareRecorded(context, id));
        }
        assertEquals("a\nb\nc\nd\n", shareFile());
        assertFalse(PushRecorder.isShareRecorded(context, "e"));
        // A fifth id replaces the last line, so "e" takes the place of "d" and the file stays at
        // four lines.
        assertEquals("a\nb\nc\ne\n", shareFile());
        assertTrue(PushRecorder.isShareRecorded(context, "c"));
    }
}
