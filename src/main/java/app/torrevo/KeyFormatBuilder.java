package app.torrevo;

import com.google.crypto.tink.shaded.protobuf.t0_2;
import com.google.crypto.tink.shaded.protobuf.x_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

public final class KeyFormatBuilder extends x_2 implements t0_2 {
    @Override
    public final z_2 a() {
        return h;
    }

    @Override
    public final Object clone() {
        return d_3();
    }

    public KeyFormatBuilder(z_2 format) {
        super(format);
    }
}
