/*
 * Writes log messages to text files without blocking the caller: log() posts each message to the
 * supplied Handler, and WriteHandler, on its own Looper, appends it to one of two files in a
 * directory. The two files rotate by size through getLogFile. While the first file is at or under
 * maxBytes it keeps receiving writes. Past that point writes move to the second file, and the full
 * files are deleted in turn so that disk use stays near two files' worth.
 */
package com.bravotro.module.standard.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravotro.common.core.integration.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Description: example of how an implementation of DiskLogStrategy may look like
 */
public class TxtDiskStrategy implements LogStrategy {

    /**
     * Receives every message posted by log(); in practice a WriteHandler, whose Looper decides
     * which thread does the file I/O.
     */
    private final Handler handler;

    public TxtDiskStrategy(Handler handler) {
        this.handler = checkNotNull(handler);
    }

    static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    @Override
    public void log(int level, String tag, String message) {
        // do nothing on the calling thread, simply pass the tag/msg to the background thread
        checkNotNull(message);
        // Only the message text travels, as obj. The level becomes the message's what code, which
        // handleMessage does not read, and tag is not passed on.
        handler.sendMessage(handler.obtainMessage(level, message));
    }

    static class WriteHandler extends Handler {

        /**
         * Folder that holds logs_1.txt and logs_2.txt, created on first write if absent.
         */
        private final String directory;
        private final int maxBytes;

        WriteHandler(Looper looper,  String directory, int maxBytes) {
            super(checkNotNull(looper));
            this.directory = checkNotNull(directory);
            this.maxBytes = maxBytes;
        }

        private void write(FileWriter fileWriter, String content) throws IOException {
            checkNotNull(fileWriter);
            checkNotNull(content);
            fileWriter.append(content);
        }

        @Override
        public void handleMessage(Message msg) {
            // Opened in append mode and closed for each message, so every entry costs one
            // open/append/close cycle.
            String content = (String) msg.obj;
            File file = getLogFile(directory, "logs");
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file, true);
                write(fileWriter, content);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }

        private File getLogFile(String folderName, String fileName) {
            checkNotNull(folderName);
            checkNotNull(fileName);
            File folder = new File(folderName);
            if (!folder.exists()) {
                //TODO: What if folder is not created, what happens then?
                folder.mkdirs();
            }
            File[] logfiles = new File[2];
            final int MAX_LOG_SIZE = maxBytes;
            // File.length() is 0 for a file that does not exist yet, so the first write creates
            // logs_1.txt.
            logfiles[0] = new File(folder, String.format("%s_%s.txt", fileName, 1));
            logfiles[1] = new File(folder, String.format("%s_%s.txt", fileName, 2));


            // Example with maxBytes = 1000: logs_1 at 1200 and logs_2 at 500 sends writes to
            // logs_2. Once logs_2 also passes 1000, logs_1 is deleted and writing restarts in an
            // empty logs_1.
            if (logfiles[0].length() > MAX_LOG_SIZE) {
                // file 0 is over max size
                if (logfiles[1].length() > MAX_LOG_SIZE) {
                    // file 1 is also over max size, lets reset the first logfile and start again
                    logfiles[0].delete();
                    // regenerate logfile 0
                    logfiles[0] = new File(folder, String.format("%s_%s.txt", fileName, 1));
                    return logfiles[0];
                } else {
                    // lets start writing into file 1
                    return logfiles[1];
                }
            } else {
                // This branch runs after logs_1 has been reset while logs_2 is still large. With
                // maxBytes = 1000, once logs_1 grows past 900 and logs_2 is also past 900, logs_2
                // is deleted. That way the next overflow of logs_1 lands in an empty logs_2.
                if (logfiles[0].length() > MAX_LOG_SIZE * 9 / 10 && logfiles[1].length() > MAX_LOG_SIZE * 9 / 10) {
                    // file 0 is under max size
                    logfiles[1].delete();
                    // regenerate logfile 1
                    logfiles[1] = new File(folder, String.format("%s_%s.txt", fileName, 2));
                }
                return logfiles[0];
            }

        }
    }
}
