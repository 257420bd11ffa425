package app.overlay;

/**
 * Callbacks selected by kind (one class for several small roles).
 */
public final class OverlayCallback {
    public final int kind;
    public final Object target;
    public final Object extra;

    public OverlayCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.extra = null;
    }

    public OverlayCallback(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }
}
