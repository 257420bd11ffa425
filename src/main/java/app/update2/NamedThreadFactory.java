/*
 * Creates threads with a fixed name chosen by kind: kind 0 gives the update thread's name, and any
 * other value gives a second fixed name.
 */
package app.update2;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        // Only kind 0 is matched, so every other value, including negative ones, takes the default
        // name.
        switch (this.kind) {
            case 0:
                return new Thread(runnable, "exampleapp-update");
            default:
                Thread thread = new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
                return thread;
        }
    }
}
