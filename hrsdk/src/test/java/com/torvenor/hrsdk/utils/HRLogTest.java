/*
 * Checks that HRLog writes lines to a file in the app's files directory or on the SD card, and
 * drops them while debug is off. HRLog is a single shared instance, so restore resets the redirect
 * after each test.
 */
package com.torvenor.hrsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HRLogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // An SD card that is not mounted leaves filePath at the (null) path: lines go to Logcat again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        HRLog.getInstance().enableDebug().redirectLogToFile(context, null, null, HRLog.LOG_FILE_WHERE.SDCARD);
    }

    @Test
    public void linesReachTheDataOrSdCardFileAndNoneWhenDisabled() throws Exception {
        HRLog.getInstance().redirectLogToFile(context, "data.log");
        HRLog.i("TAG", "to data");
        HRLog.getInstance().disableDebug();
        HRLog.e("TAG", "hidden");
        HRLog.getInstance().enableDebug();
        HRLog.v("TAG", "appended");
        List<String> data = Files.readAllLines(new File(context.getFilesDir(), "data.log").toPath());
        // Two lines, not three: the e line logged while debug was off is missing.
        assertEquals(2, data.size());
        // Only the end of each line is checked: the tag, two dashes and the message, after a
        // prefix the test leaves open.
        assertTrue(data.get(0).endsWith(":TAG--to data"));
        assertTrue(data.get(1).endsWith(":TAG--appended"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the card mounted, the folder and file name are joined under the external storage
        // directory, giving logs/sd.log.
        HRLog.getInstance().redirectLogToFile(context, "logs", "sd.log", HRLog.LOG_FILE_WHERE.SDCARD);
        HRLog.w("TAG", "to sd");
        List<String> sd = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "logs/sd.log").toPath());
        // One line: the file holds only what was logged after this redirect.
        assertEquals(1, sd.size());
        assertTrue(sd.get(0).endsWith(":TAG--to sd"));
    }
}
