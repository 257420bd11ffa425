/*
 * Every createAdapter call throws IOException, whatever the kind or configuration, so any caller
 * reaching this factory must handle that exception.
 */
package renderer;

import app.backup.SettingsBackup;

import java.io.IOException;

import mediacodec.CodecAdapter;
import mediacodec.CodecAdapterFactory;

/**
 * The synchronous codec adapter factory of the bundled Media3 copy. The app plays through the
 * served Media3 player, so this copy builds no adapter.
 */
public final class CodecAdapterProvider implements CodecAdapterFactory {
    public final int kind;

    public CodecAdapterProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public CodecAdapter createAdapter(SettingsBackup config) throws IOException {
        // Throws before config is looked at, so null and every configuration fail the same way.
        throw new IOException("No synchronous codec adapter in the bundled copy");
    }
}
