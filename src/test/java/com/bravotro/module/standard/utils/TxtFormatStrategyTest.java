/*
 * Checks that a debug log line, sent through the logger with a TxtFormatStrategy adapter, ends up
 * in the log file under external storage in the expected format.
 */
package com.bravotro.module.standard.utils;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.logger.AndroidLogAdapter;
import com.bravotro.common.core.integration.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TxtFormatStrategyTest {

    @Test
    public void logKeptLocallyIsWrittenAsALineOfTheLogFile() throws Exception {
        // The adapter must be registered before logging, or the line below has nowhere to be
        // written.
        Logger.addLogAdapter(new AndroidLogAdapter(TxtFormatStrategy.newBuilder().build()));

        RdsContext.logger().d("ws login success,begin register sip", true);

        File file = new File(Environment.getExternalStorageDirectory(), "rds/logs/logs_1.txt");
        // The file is polled for up to 5000 ms in 20 ms steps, since the line can reach the disk
        // after d() returns; the loop stops early once the message is seen.
        long end = System.currentTimeMillis() + 5000;
        String text = "";
        while (System.currentTimeMillis() < end) {
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains("register sip")) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        // The line must read as a date and time down to milliseconds, "D/", a tag with no spaces,
        // the message, and a line break; (?s) lets .* span the rest of the file, and the text is
        // the failure message.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} D/\\S+: ws login success,begin register sip\\R.*"));
    }
}
