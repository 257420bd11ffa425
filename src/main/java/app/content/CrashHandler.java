/*
 * Records an uncaught exception through CrashLog.write, then passes it on to the handler installed
 * before this one, or ends the process itself when there was none.
 */
package app.content;

import android.os.Process;
import android.support.v4.media.session.CrashLog;

import com.galtalix.player.GaltaLixApplication;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final GaltaLixApplication app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(GaltaLixApplication galtaLixApplication, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.app = galtaLixApplication;
        this.defaultHandler = uncaughtExceptionHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        GaltaLixApplication galtaLixApplication = this.app;
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        try {
            CrashLog.write(galtaLixApplication, th);
        } finally {
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(thread, th);
            } else {
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        }
    }
}
