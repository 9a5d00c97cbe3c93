/*
 * Static helpers for the uploader: logging through commons-logging, closing without throwing,
 * stopping on interruption, and creating folders.
 */
package com.lannefen.uploader.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class UploadUtils {
    private static final Log LOG = LogFactory.getLog(UploadUtils.class);

    private UploadUtils() {
    }

    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }

    /** Stops the work in progress when its thread has been interrupted. */
    public static void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            // CancellationException is unchecked, so callers need not declare it; the interrupted
            // flag stays set.
            throw new CancellationException("Upload interrupted");
        }
    }

    public static void log(String message) {
        LOG.info(message);
    }

    public static void logException(Throwable exception) {
        // Logged at warn with the stack trace, even when the message is null.
        LOG.warn(exception.getMessage(), exception);
    }

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // A failed close is only logged, never rethrown.
                logException(e);
            }
        }
    }

    public static void ensureDirectoryExists(String path) throws IOException {
        File directory = new File(path);
        // mkdirs also creates missing parent folders. An existing folder passes, and a failed
        // creation, for example where a file already has that path, throws.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create folder " + path);
        }
    }
}
