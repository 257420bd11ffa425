/*
 * Builder with the same shape as KeyFormatBuilder that wraps whatever message its constructor
 * receives. It returns the inherited defaultInstance as its type and clones through
 * newBuilderOfType.
 */
package app.torrevo;

import com.google.crypto.tink.shaded.protobuf.BundledMessageOrBuilder;
import com.google.crypto.tink.shaded.protobuf.BundledMessageBuilder;
import com.google.crypto.tink.shaded.protobuf.BundledGeneratedMessage;

public final class KeyFormatCopyBuilder extends BundledMessageBuilder implements BundledMessageOrBuilder {
    @Override
    public final BundledGeneratedMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public final Object clone() {
        return newBuilderOfType();
    }

    public KeyFormatCopyBuilder(BundledGeneratedMessage format) {
        super(format);
    }
}
