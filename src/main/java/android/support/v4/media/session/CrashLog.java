/*
 * Persists one error report to a fixed file in app storage, which crashReport later reads back;
 * each write replaces what was there before.
 */
package android.support.v4.media.session;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/** Keeps the last error's details in the app's files for the crash report that Settings exports. */
public final class CrashLog {
    private CrashLog() {
    }

    public static File file(Context context) {
        return new File(context.getFilesDir(), "crash-log.txt");
    }

    /** Writes the time, thread and stack trace of the error; a failure to write is ignored. */
    public static void write(Context context, Throwable error) {
        // A plain FileOutputStream truncates, so only the last error survives; closing the stream
        // flushes it even though autoflush is off, and any failure, the encoding lookup included,
        // is swallowed so recording an error never throws.
        try (PrintStream out = new PrintStream(new FileOutputStream(file(context)), false, "UTF-8")) {
            out.println("Time: " + new java.util.Date());
            out.println("Thread: " + Thread.currentThread().getName());
            error.printStackTrace(out);
        } catch (Exception ignored) {
        }
    }
}
