/*
 * Output buffer that holds one decoded Bitmap and its timestamp; clear() resets the bitmap, flags,
 * timestamp and skip mark, and release() returns it through the decoder that created it.
 */
package app.install;

import android.graphics.Bitmap;

import decoding.OutputBuffer;

public final class BitmapBuffer extends OutputBuffer {
	public Bitmap bitmap;
	public final BitmapDecoder decoder;

	public BitmapBuffer(BitmapDecoder decListener) {
		this.decoder = decListener;
	}

	@Override
	public final void clear() {
		this.bitmap = null;
		this.flags = 0;
		this.timeUs = 0L;
		this.skip = false;
	}

	@Override
	public final void release() {
		this.decoder.releaseOutputBuffer(this);
	}
}
