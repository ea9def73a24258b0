/*
 * Checks that a warning logged through the app's Log wrapper is written, message and exception, to
 * a .log file in the external-storage logs folder.
 */
package com.tellalio.android;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileLoggingTest {
    @Test
    public void logLinesReachTheLogFileOfTheProcess() throws Exception {
        Log.w("FileLoggingTest", "a line for the file", new IllegalStateException("cause"));

        // Reads every .log file together, so the test passes whichever of them the process wrote
        // to.
        File[] files = new File(FileUtils.createExternalStorageFilePath("/logs")).listFiles((dir, name) -> name.endsWith(".log"));
        assertNotNull(files);
        StringBuilder all = new StringBuilder();
        for (File file : files) {
            all.append(new String(Files.readAllBytes(file.toPath())));
        }
        assertTrue(all.toString(), all.toString().contains("a line for the file"));
        // The cause's class and message must appear as well, so the throwable is written and not
        // only the text.
        assertTrue(all.toString().contains("IllegalStateException: cause"));
    }
}
