/*
 * Implementations get the whole configuration object and report failure with IOException;
 * CodecAdapterProvider always takes that path.
 */
package mediacodec;

import app.backup.SettingsBackup;

import java.io.IOException;

/**
 * Creates a codec adapter for a codec configuration (SettingsBackup role 3); the bundled copy of
 * Media3's MediaCodecAdapter.Factory.
 */
public interface CodecAdapterFactory {
    CodecAdapter createAdapter(SettingsBackup config) throws IOException;
}
