/*
 * Decodes one compressed image per input buffer into a Bitmap held in a BitmapBuffer, and copies
 * the input timestamp across. Decode failures are returned as ImageDecodeException values rather
 * than thrown, and a null return means success. The third argument to the bitmap decode call comes
 * from giveSample, which sizes it from the display and the format's tile counts.
 */
package app.install;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import common.Checks;
import common.CommonUtils;

import decoding.BufferedDecoder;
import decoding.DecodeException;
import decoding.InputBuffer;
import decoding.OutputBuffer;

import media.MediaParseException;
import media.TrackFormat;

import util.DeviceUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class BitmapDecoder extends BufferedDecoder {
	public final int sampleSize;
	public final Context context;

	public BitmapDecoder(Context context) {
		super(new InputBuffer[1], new BitmapBuffer[1]);
		this.context = context;
		// Always -1 here, so giveSample works the value out for each input instead of using a
		// fixed one.
		this.sampleSize = -1;
	}

	@Override
	public final InputBuffer createInputBuffer() {
		return new InputBuffer(1);
	}

	@Override
	public final OutputBuffer createOutputBuffer() {
		return new BitmapBuffer(this);
	}

	@Override
	public final DecodeException decode(InputBuffer in, OutputBuffer out, boolean reset) {
		ImageDecodeException decode;
		ByteBuffer data;

		BitmapBuffer output = (BitmapBuffer)out;
		data = in.data;
		// Throws NullPointerException if the input buffer has no data.
		data.getClass();
		Checks.checkState(data.hasArray());
		// The backing array is passed to the decode call with remaining() as its length and no
		// offset, so the bytes must sit in a heap array whose offset is 0.
		Checks.checkArgument(data.arrayOffset() == 0);

		try {
			Bitmap jpegData = CommonUtils.decodeBitmap(data.array(), data.remaining(), giveSample(in));
			output.bitmap = jpegData;
			output.timeUs = in.timeUs;
			return null;
		} catch (MediaParseException exce) {
			decode = new ImageDecodeException("Could not decode image data with BitmapFactory.", exce);
		} catch (IOException exc) {
			decode = new ImageDecodeException(exc);
		}
		return decode;
	}

	// Without a fixed size, the limit follows the display size scaled by the format's tile counts.
	private int giveSample(InputBuffer in) {
		int sampleSize = this.sampleSize;
		if (sampleSize == -1) {
			if (this.context != null) {
				Point point = DeviceUtil.displaySize(context);
				int width = point.x;
				int height = point.y;
				TrackFormat format = in.format;
				if (format != null) {
					int pwidth = format.tileCountHorizontal;
					if (pwidth != -1) {
						width *= pwidth;
					}
					int pheight = format.tileCountVertical;
					if (pheight != -1) {
						height *= pheight;
					}
				}
				// For example, a 1080x1920 display and a format with 2 horizontal tiles give a
				// width of 2160, so the value is 2160 * 2 - 1 = 4319.
				sampleSize = Math.max(width, height) * 2 - 1;
			} else {
				sampleSize = 4096;
			}
		}
		return sampleSize;
	}

	@Override
	public final DecodeException createUnexpectedDecodeException(Throwable e) {
		return new ImageDecodeException("Unexpected decode error", e);
	}
}
