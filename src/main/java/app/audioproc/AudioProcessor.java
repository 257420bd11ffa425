/*
 * Declares one shared constant: a zero-capacity direct buffer in native byte order that stands for
 * "no data".
 */
package app.audioproc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A step of the PCM audio processing chain (Media3 AudioProcessor).
 */
public interface AudioProcessor {
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
}
