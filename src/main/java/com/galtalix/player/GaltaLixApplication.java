package com.galtalix.player;

import android.app.Application;

import app.content.CrashHandler;
import app.content.NetworkClient;

/** The application: records uncaught exceptions for the crash report before the default handler runs. */
public final class GaltaLixApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        NetworkClient.resetRetries(this);
    }
}
