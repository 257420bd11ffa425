package app.accessibility;

/**
 * Background and UI-thread steps selected by kind.
 */
public final class RestoreTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public RestoreTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default:
                break;
        }
    }
}
