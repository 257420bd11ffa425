package com.google.crypto.tink.shaded.protobuf;

/**
 * A generated message builder (the bundled copy of GeneratedMessageLite.Builder); h is the
 * message type's default instance.
 */
public abstract class x_2 {
    public final z_2 h;

    protected x_2(z_2 defaultInstance) {
        this.h = defaultInstance;
    }

    /** clone: a new builder of the same message type. */
    public final Object d_3() {
        return h.h();
    }
}
