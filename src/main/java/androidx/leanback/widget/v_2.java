package androidx.leanback.widget;

/**
 * A list end marker; ContentTab's default role keeps one as head (kind 1) and one as tail (kind 0).
 */
public final class v_2 {
    public final int kind;

    public v_2(int kind) {
        this.kind = kind;
    }
}
