package app.callbacks;

/**
 * Result callbacks selected by kind.
 */
public final class ResultsCallback {
    public final int kind;
    public final Object target;

    public ResultsCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
