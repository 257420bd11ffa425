package async;

import app.backup.SettingsBackup;

import java.io.IOException;

import mediacodec.CodecAdapter;
import mediacodec.CodecAdapterFactory;
import mediacodec.CodecThreadSupplier;

/**
 * The asynchronous codec adapter factory of the bundled Media3 copy. The app plays through the
 * served Media3 player, so this copy builds no adapter.
 */
public final class AsyncAdapterFactory implements CodecAdapterFactory {
    public CodecThreadSupplier primaryThreads;
    public CodecThreadSupplier secondaryThreads;
    public boolean asyncEnabled;

    @Override
    public CodecAdapter createAdapter(SettingsBackup config) throws IOException {
        throw new IOException("No asynchronous codec adapter in the bundled copy");
    }
}
