/*
 * A single class whose behaviour depends on which constructor built it: each constructor sets a
 * numeric kind and fills three untyped slots (primary, secondary, tertiary), and every method
 * casts those slots back to the types that constructor stored. The duties are unrelated: keyset
 * parsing, primitive-set building and wrapping, AES-CMAC computation with derived subkeys, key
 * builders, and encrypted credential storage. It also covers subtitle cue timing, transport-stream
 * sample output, extractor probing, line reading, loudness codec tracking and an audio processor
 * chain. Some duties need calls in order: readEncryptedKeyset leads to parseKeyset, which yields a
 * kind-15 instance for getPrimitive, and initialize must run before queueSample.
 */
package app.core;

import android.content.Context;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.XtreamClient;
import androidx.leanback.widget.TaggedValue;
import androidx.leanback.widget.ListEndMarker;

import app.accessibility.AccessibilityState;
import app.accessibility.DeviceIdListener;
import app.accessibility.DispatchExecutor;
import app.accessibility.FipsPolicy;
import app.accessibility.KeysetException;
import app.accessibility.PlaybackHost;
import app.accessibility.RefCounter;

import app.aead.AesEaxKey;
import app.aead.AesEaxParameters;
import app.aead.AesGcmKey;
import app.aead.AesGcmParameters;
import app.aead.AesGcmSivKey;
import app.aead.AesGcmSivParameters;
import app.aead.KeyVariant;

import app.annotation.Annotations;

import app.audio.AudioTrackHolder;
import app.audio.SilenceSkippingProcessor;
import app.audio.StreamEventCallback;

import app.audioproc.AudioProcessor;
import app.audioproc.PcmFormat;
import app.audioproc.SpeedProcessor;

import app.bytes.Bytes;

import common.Checks;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import app.collect.LinkedEntry;

import app.collection.BuiltSeq;
import app.collection.EmptySeq;
import app.collection.ImmutableSeq;
import app.collection.SeqBuilder;
import app.collection.SeqUtils;

import app.crypto.EngineFactory;
import app.crypto.KeySizes;

import app.cue.CueComparator;
import app.cue.TimedCue;

import app.datasource.DataSource;
import app.datasource.DataSourceFactory;

import app.extractor.Extractor;
import app.extractor.ExtractorOutput;
import app.extractor.ExtractorsFactory;
import app.extractor.StreamInput;
import app.extractor.TrackOutput;

import app.dispatch.PayloadMapper;

import app.handle.SessionKey;

import com.google.crypto.tink.Aead;

import com.google.crypto.tink.proto.EncryptedKeyset;
import com.google.crypto.tink.proto.Keyset.Key;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.Keyset;

import app.loudness.LoudnessFactory;
import app.loudness.LoudnessListener;
import app.loudness.LoudnessSettings;

import app.mac.Prf;

import app.macparams.AesCmacKey;
import app.macparams.AesCmacParameters;
import app.macparams.HmacKey;
import app.macparams.HmacParameters;
import app.macparams.MacVariant;

import app.media.Format;
import app.media.FormatBuilder;
import app.media.MimeTypes;

import app.content.ServerPrefs;

import app.primitive.KeysetPrinter;
import app.primitive.KeysetReader;
import app.primitive.PrefixKey;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import app.primitive.PrimitiveEntry;
import app.primitive.PrimitiveUtil;
import crypto.PrimitiveWrapper;
import app.primitive.SetEntry;

import app.backup.KeyManagerRegistry;
import app.backup.PrimitiveRegistry;
import app.backup.RegistrySnapshot;
import app.backup.SettingsBackup;

import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;

import app.session.SessionRef;

import app.source.ClientDataSource;

import androidx.security.crypto.MasterKey;
import app.stream.SampleSink;
import app.stream.TrackIdGenerator;

import app.text.IndexLookup;

import app.text.Cue;
import app.textcue.CueBuilder;

import app.util.HeaderMap;
import common.HandlerWrapper;
import app.util.MediaUtil;
import app.util.ParsableBytes;
import app.util.TimestampAdjuster;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.extract.ParserException;
import app.extract.ExoPlayerImpl;

/**
 * The four interface methods each work only on an instance filled by the matching constructor.
 * findIndex, getEventTime, getEventTimeCount and getCues need the cue-list constructor.
 * queueSample needs the format constructor followed by initialize. computeCmac needs the
 * byte-array key constructor, and createDataSource needs the OkHttpClient constructor.
 */
public final class ContentTab implements IndexLookup, SampleSink, Prf, DataSourceFactory {
	/**
	 * Records only kind and leaves all three slots null, so setter-style methods such as
	 * setKeySize have to fill them before the matching build method runs.
	 */
	public ContentTab(int kind, boolean flag) {
		super();
		this.kind = kind;
	}

	/**
	 * Set by every constructor and read by toString: 13 prints a linked list of values, 15 prints
	 * keyset info, and every other kind prints the default form.
	 */
	public final int kind;
	/**
	 * The slot meanings vary by kind. For kind 15 the three slots are the Keyset, the per-key
	 * parsed entries and the annotations. For kind 1 they are the cue list, the paired start/end
	 * times and the sorted times.
	 */
	public Object primary;
	public Object secondary;
	public Object tertiary;

	/**
	 * Turns each key into a parsed protokey entry, keeping exactly one list slot per key in keyset
	 * order so getPrimitive can index entries by the same position as keyset.getKey(index). A key
	 * whose parsing or status check fails becomes a null slot instead of aborting the whole
	 * keyset. Only a failure to build the serialization aborts, as a KeysetException.
	 */
	public static final ContentTab parseKeyset(final Keyset keyset) throws GeneralSecurityException {
		if (keyset.getKeyCount() <= 0) {
			throw new GeneralSecurityException("empty keyset");
		} else {
			final int keyCount = keyset.getKeyCount();
			final ArrayList parsedEntries = new ArrayList(keyCount);

			for (Key key : keyset.getKeyList()) {
				// Dereferences the key so a null element fails here with a NullPointerException
				// before any field is read.
				key.getClass();
				final int keyId = key.getKeyId();
				Integer idRequirement;
				// RAW keys carry no ID requirement, so their serialization gets null. Every other
				// prefix type binds the key id; for example, a non-RAW key with id 42 gets
				// idRequirement 42.
				if (key.getOutputPrefixType() == OutputPrefixType.RAW) {
					idRequirement = null;
				} else {
					idRequirement = keyId;
				}

				final SettingsBackup serialization;
				try {
					serialization = SettingsBackup.create(key.getKeyData().getTypeUrl(), key.getKeyData().getValue(),
							key.getKeyData().getKeyMaterialType(), key.getOutputPrefixType(), idRequirement);
				} catch (final GeneralSecurityException e) {
					throw new KeysetException("Creating a protokey serialization failed", e);
				}

				try {
					app.crypto.Key protokey = KeyManagerRegistry.INSTANCE.parseKey(serialization);
					// Only status ordinals 1 to 3 are accepted. Any other ordinal throws inside
					// the try and is caught below, so that key ends up as a null slot rather than
					// a failure.
					int status = key.getStatus().ordinal();
					if (status != 1 && status != 2 && status != 3) {
						throw new GeneralSecurityException("Unknown key status");
					}

					parsedEntries.add(new PrimitiveEntry(protokey));
				} catch (final GeneralSecurityException e) {
					// The null keeps positions aligned with the keyset; getPrimitive then treats
					// that key's full primitive as null.
					parsedEntries.add(null);
				}
			}

			List entries = Collections.unmodifiableList(parsedEntries);
			return new ContentTab(keyset, entries);
		}
	}

	/**
	 * Reads an EncryptedKeyset from the reader's stream, decrypts it, parses the plaintext as a
	 * Keyset and hands it to parseKeyset. The reader's stream must be a ByteArrayInputStream, or
	 * the cast fails.
	 */
	public static final ContentTab readEncryptedKeyset(final KeysetReader reader, final Aead decrypter) throws IOException, GeneralSecurityException {
		// Decryption passes an empty associated-data array, so only ciphertext produced with empty
		// associated data will authenticate.
		final byte[] associatedData = new byte[0];
		final ByteArrayInputStream stream = (ByteArrayInputStream) reader.stream;

		final EncryptedKeyset encrypted;
		try {
			encrypted = EncryptedKeyset.parseFrom(stream, ExtensionRegistryLite.getEmptyRegistry());
		} finally {
			// The stream is closed even when parsing throws.
			stream.close();
		}

		// An empty ciphertext is rejected before any decryption is attempted.
		if (encrypted.getEncryptedKeyset().size() == 0) {
			throw new GeneralSecurityException("empty keyset");
		}

		final Keyset keyset;
		try {
			keyset = Keyset.parseFrom(
				decrypter.decrypt(encrypted.getEncryptedKeyset().toByteArray(), associatedData), ExtensionRegistryLite.getEmptyRegistry()
			);
			if (keyset.getKeyCount() <= 0) {
				throw new GeneralSecurityException("empty keyset");
			}
		} catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException e) {
			throw new GeneralSecurityException("invalid keyset, corrupted key material");
		}
		return parseKeyset(keyset);
	}

	/**
	 * Applies to the kind-10 instance, where primary is the set of tracked codecs and tertiary is
	 * the current controller, or null before resetLoudnessController. The controller is told to
	 * drop the codec only if the set actually contained it.
	 */
	public void unregisterCodec(final MediaCodec codec) {
		if (((HashSet) this.primary).remove(codec)) {
			final LoudnessCodecController controller = (LoudnessCodecController) this.tertiary;
			if (controller != null) {
				controller.removeMediaCodec(codec);
			}
		}
	}

	/**
	 * Applies to the kind-12 instance (primary is the encrypted preferences or null, tertiary is
	 * the last error text); credentials is a kind-11 instance holding host, username and password.
	 * The host is normalised first and an empty result is refused. On a successful commit,
	 * tertiary is cleared to "".
	 */
	public void saveCredentials(final ContentTab credentials) {
		SharedPreferences prefs = (SharedPreferences) this.primary;
		if (prefs == null) {
			throw new IllegalStateException("Secure storage is unavailable. Sign in again after checking the device's security settings.");
		} else {
			try {
				String host = AppHelpers.normalizeAddress((String) credentials.primary);
				if (host.isEmpty()) {
					throw new IllegalStateException("Secure storage is unavailable. Sign in again after checking the device's security settings.");
				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("host", host);
					editor.putString("username", (String) credentials.secondary);
					editor.putString("password", (String) credentials.tertiary);
					// commit writes synchronously and returns false on failure; checking it turns
					// a lost write into an exception instead of a silent success.
					if (!editor.commit()) {
						throw new IllegalStateException("Secure storage is unavailable. Sign in again after checking the device's security settings.");
					} else {
						this.tertiary = "";
					}
				}
			} catch (final RuntimeException e) {
				this.tertiary = "Secure storage is unavailable. Sign in again after checking the device's security settings.";
				throw new IllegalStateException("Secure storage is unavailable. Sign in again after checking the device's security settings.");
			}
		}
	}

	/**
	 * Replaces the controller for a new audio session. The old one is closed first, then every
	 * tracked codec is offered to the new controller. Codecs it refuses are removed from the set
	 * through the iterator, so afterwards primary holds only codecs attached to the current
	 * controller.
	 */
	public void resetLoudnessController(final int sessionId) {
		final LoudnessCodecController previous = (LoudnessCodecController) this.tertiary;
		if (previous != null) {
			previous.close();
			this.tertiary = null;
		}

		final LoudnessCodecController controller = LoudnessFactory.create(sessionId, new LoudnessListener(this));
		this.tertiary = controller;
		final Iterator codecs = ((HashSet) this.primary).iterator();

		while (codecs.hasNext()) {
			if (!controller.addMediaCodec((MediaCodec) codecs.next())) {
				codecs.remove();
			}
		}
	}

	/**
	 * Accepts 16 or 32 bytes and stores the size in primary, where buildHmacParameters reads it.
	 * The message reports bits; for example, 24 bytes gives "Invalid key size 192".
	 */
	public void setKeySize(final int keySize) throws InvalidAlgorithmParameterException {
		if (keySize != 16 && keySize != 32) {
			String message = String.format("Invalid key size %d; only 128-bit and 256-bit AES keys are supported", keySize * 8);
			throw new InvalidAlgorithmParameterException(message);
		} else {
			this.primary = keySize;
		}
	}

	/**
	 * Synchronized on this instance; tertiary must hold an AccessibilityState whose player is
	 * stopped.
	 */
	public synchronized void release() {
		final AccessibilityState state = (AccessibilityState) this.tertiary;
		state.player.stop();
	}

	@Override
	public int findIndex(final long timeUs) {
		// tertiary is the sorted array of all cue start and end times built by the cue-list
		// constructor.
		final long[] times = (long[]) this.tertiary;
		final int found = MediaUtil.binarySearchCeil(times, timeUs, false);
		int index;
		// A search result equal to the array length means no event time was found at or after
		// timeUs, and that case is reported as -1.
		if (found < times.length) {
			index = found;
		} else {
			index = -1;
		}

		return index;
	}

	/**
	 * Requires initialize to have set secondary to the timestamp adjuster and tertiary to the
	 * track output, and primary must hold the current Format. The whole remaining payload becomes
	 * one sample.
	 */
	@Override
	public void queueSample(final ParsableBytes data) {
		((TimestampAdjuster) this.secondary).getClass();
		final String info = MediaUtil.INFO;
		final TimestampAdjuster adjuster = (TimestampAdjuster) this.secondary;
		long sampleTimeUs;
		// lastTimestampUs and offsetUs are read under the adjuster's lock so the pair is
		// consistent. While lastTimestampUs still holds the sentinel, the first-sample timestamp
		// is used instead.
		synchronized (adjuster) {
			final long lastTimeUs = adjuster.lastTimestampUs;
			sampleTimeUs = lastTimeUs != -9223372036854775807L ? lastTimeUs + adjuster.offsetUs : adjuster.getFirstSampleTimestampUs();
		}

		final long offsetUs = ((TimestampAdjuster) this.secondary).getTimestampOffsetUs();
		// Samples arriving before both the sample time and the offset are known are dropped, not
		// queued.
		if (sampleTimeUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
			Format format = (Format) this.primary;
			// When the offset changes, a rebuilt Format is sent to the track before the sample and
			// kept in primary. For example, an offset of 1000 against a format holding 0 triggers
			// one rebuild, and later samples with offset 1000 reuse it.
			if (offsetUs != format.subsampleOffsetUs) {
				FormatBuilder builder = format.buildUpon();
				builder.subsampleOffsetUs = offsetUs;
				format = new Format(builder);
				this.primary = format;
				((TrackOutput) this.tertiary).format(format);
			}

			// The size is taken before sampleData consumes the bytes, so the metadata reports the
			// full payload length.
			int size = data.bytesLeft();
			((TrackOutput) this.tertiary).sampleData(size, data);
			((TrackOutput) this.tertiary).sampleMetadata(sampleTimeUs, 1, size, 0, null);
		}
	}

	/**
	 * Must run before queueSample. It stores the adjuster, allocates a fresh track id (which has
	 * to be generated before checkInitialized and trackId are read), opens the track and emits the
	 * initial format from primary.
	 */
	@Override
	public void initialize(final TimestampAdjuster adjuster, final ExtractorOutput output, final TrackIdGenerator idGenerator) {
		this.secondary = adjuster;
		idGenerator.generateNewId();
		idGenerator.checkInitialized();
		final TrackOutput track = output.track(idGenerator.trackId, 5);
		this.tertiary = track;
		track.format((Format) this.primary);
	}

	@Override
	public long getEventTime(int index) {
		// Reads the same sorted time array as findIndex and getEventTimeCount.
		final long[] times = (long[]) this.tertiary;
		// The index must lie in [0, getEventTimeCount()).
		Checks.checkArgument(index >= 0);
		Checks.checkArgument(index < times.length);
		return times[index];
	}

	/**
	 * Cue i is active when start <= timeUs < end, with the pair read from secondary at 2i and
	 * 2i+1, so a cue [0,5) is no longer active at 5. Positioned cues are added first in list
	 * order. Cues whose line is -Float.MAX_VALUE are collected separately and appended afterwards.
	 */
	@Override
	public List getCues(long timeUs) {
		List cues = (List) this.primary;
		ArrayList result = new ArrayList();
		ArrayList unpositioned = new ArrayList();

		for (int index = 0; index < cues.size(); ++index) {
			if (((long[]) this.secondary)[index * 2] <= timeUs && timeUs < ((long[]) this.secondary)[index * 2 + 1]) {
				TimedCue timed = (TimedCue) cues.get(index);
				Cue cue = timed.cue;
				if (cue.line == -3.4028235E38F) {
					unpositioned.add(timed);
				} else {
					result.add(cue);
				}
			}
		}

		// Unpositioned cues are ordered by this comparator before they are assigned lines, so the
		// order they get their lines in comes from the comparator and not from list order.
		Collections.sort(unpositioned, new CueComparator(1));

		// cues without a line position are stacked upwards from the bottom
		for (int index = 0; index < unpositioned.size(); ++index) {
			CueBuilder builder = ((TimedCue) unpositioned.get(index)).cue.buildUpon();
			// Lines count down from -1; for example, two unpositioned cues receive lines -1 and -2
			// with lineType 1.
			builder.line = -1 - index;
			builder.lineType = 1;
			result.add(builder.build());
		}

		return result;
	}

	@Override
	public DataSource createDataSource() {
		// Builds a new ClientDataSource on each call from the OkHttpClient in secondary, the
		// string in tertiary (null unless assigned elsewhere) and the HeaderMap in primary.
		return new ClientDataSource((Call.Factory) this.secondary, (String) this.tertiary, (HeaderMap) this.primary);
	}

	/**
	 * Computes an AES-CMAC of {@code data}.
	 *
	 * @param outputLength the number of bytes to output; must be no larger than 16
	 * @param data the data to compute the CMAC of (the empty array is accepted)
	 */
	@Override
	public byte[] computeCmac(int outputLength, byte[] data) throws GeneralSecurityException {
		if (outputLength > 16) {
			throw new InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes");
		} else if (!FipsPolicy.isAllowed(1)) {
			throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
		} else {
			// AES in ECB mode without padding serves as the raw block cipher, and mode 1 is
			// Cipher.ENCRYPT_MODE. primary holds the key from the byte-array constructor.
			Cipher cipher = (Cipher) EngineFactory.CIPHER.policy.getInstance("AES/ECB/NoPadding");
			cipher.init(1, (SecretKeySpec) this.primary);
			// At least one block is processed, so empty input is handled as one padded block. For
			// example, 0 bytes gives 1 padded block, 16 bytes gives 1 complete block, and 20 bytes
			// gives 2 blocks whose last holds 4 bytes.
			int blockCount = Math.max(1, (int) Math.ceil((double) data.length / 16.0D));
			byte[] lastBlock;
			// A complete final block is XORed with the first subkey in secondary. A partial or
			// empty one is padded with 0x80 then zeros and XORed with the second subkey in
			// tertiary.
			if (blockCount * 16 == data.length) {
				lastBlock =
						AppHelpers.xor(
								(blockCount - 1) * 16,
								0,
								16,
								data,
								(byte[]) this.secondary);
			} else {
				byte[] tail = Arrays.copyOfRange(data, (blockCount - 1) * 16, data.length);
				// Guards the padding step, which needs at least one free byte in the block for the
				// 0x80 marker.
				if (tail.length >= 16) {
					throw new IllegalArgumentException("x must be smaller than a block.");
				}

				byte[] padded = Arrays.copyOf(tail, 16);
				padded[tail.length] = (byte) 128;
				lastBlock = AppHelpers.xor(padded, (byte[]) this.tertiary);
			}

			byte[] state = new byte[16];

			// CBC chaining over every block except the last, starting from a zero state.
			for (int block = 0; block < blockCount - 1; ++block) {
				state = cipher.doFinal(AppHelpers.xor(0, block * 16, 16, state, data));
			}

			// The final block is combined with the chained state, encrypted, and truncated to
			// outputLength bytes.
			return Arrays.copyOf(cipher.doFinal(AppHelpers.xor(lastBlock, state)), outputLength);
		}
	}

	@Override
	public int getEventTimeCount() {
		// Twice the cue count, since each cue contributes a start and an end time.
		return ((long[]) this.tertiary).length;
	}

	/**
	 * Needs AesEaxParameters in primary and key material in secondary, and the material length
	 * must equal the parameters' key size. tertiary is the ID requirement, which must be present
	 * exactly when the variant is not EAX_NO_PREFIX.
	 */
	public AesEaxKey buildAesEaxKey() throws GeneralSecurityException {
		final AesEaxParameters parameters = (AesEaxParameters) this.primary;
		if (parameters != null) {
			final TaggedValue keyMaterial = (TaggedValue) this.secondary;
			if (keyMaterial != null) {
				if (parameters.keySize != ((Bytes) keyMaterial.value).data.length) {
					throw new GeneralSecurityException("Key size mismatch");
				}
				final KeyVariant variant = parameters.variant;
				final KeyVariant noPrefix = KeyVariant.EAX_NO_PREFIX;
				if (variant != noPrefix && this.tertiary == null) {
					throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
				} else if (variant == noPrefix && this.tertiary != null) {
					throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
				}
				// Prefixed variants build a 5-byte output prefix: a marker byte of 0 or 1 followed
				// by the id in big-endian order. For example, id 42 with the zero variant gives
				// {0,0,0,0,42}.
				if (variant == noPrefix) {
					Bytes.copyFrom(new byte[0]);
				} else if (variant == KeyVariant.EAX_PREFIX_ZERO) {
					Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 0)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				} else {
					// Any variant other than the three listed is refused with an
					// IllegalStateException rather than a GeneralSecurityException.
					if (variant != KeyVariant.EAX_PREFIX_ONE) {
						StringBuilder sb = new StringBuilder("Unknown AesEaxParameters.Variant: ");
						sb.append(((AesEaxParameters) this.primary).variant);
						throw new IllegalStateException(sb.toString());
					}

					Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 1)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				}

				return new AesEaxKey();
			}
		}
		throw new GeneralSecurityException("Cannot build without parameters and/or key material");
	}

	/**
	 * Follows the same checks as buildAesEaxKey with AesGcmParameters: a size match, an ID
	 * requirement present exactly when the variant is not GCM_NO_PREFIX, and prefix marker 0 or 1
	 * by variant.
	 */
	public AesGcmKey buildAesGcmKey() throws GeneralSecurityException {
		final AesGcmParameters parameters = (AesGcmParameters) this.primary;
		if (parameters != null) {
			final TaggedValue keyMaterial = (TaggedValue) this.secondary;
			if (keyMaterial != null) {
				if (parameters.keySize != ((Bytes) keyMaterial.value).data.length) {
					throw new GeneralSecurityException("Key size mismatch");
				}
				final KeyVariant variant = parameters.variant;
				final KeyVariant noPrefix = KeyVariant.GCM_NO_PREFIX;
				if (variant != noPrefix && this.tertiary == null) {
					throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
				} else if (variant == noPrefix && this.tertiary != null) {
					throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
				}
				if (variant == noPrefix) {
					Bytes.copyFrom(new byte[0]);
				} else if (variant == KeyVariant.GCM_PREFIX_ZERO) {
					Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 0)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				} else {
					if (variant != KeyVariant.GCM_PREFIX_ONE) {
						StringBuilder sb = new StringBuilder("Unknown AesGcmParameters.Variant: ");
						sb.append(((AesGcmParameters) this.primary).variant);
						throw new IllegalStateException(sb.toString());
					}

					Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 1)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				}

				return new AesGcmKey();
			}
		}
		throw new GeneralSecurityException("Cannot build without parameters and/or key material");
	}

	/**
	 * Follows the same checks as buildAesEaxKey with AesGcmSivParameters, where GCM_SIV_NO_PREFIX
	 * is the only variant that forbids an ID requirement.
	 */
	public AesGcmSivKey buildAesGcmSivKey() throws GeneralSecurityException {
		final AesGcmSivParameters parameters = (AesGcmSivParameters) this.primary;
		if (parameters != null) {
			final TaggedValue keyMaterial = (TaggedValue) this.secondary;
			if (keyMaterial != null) {
				if (parameters.keySize != ((Bytes) keyMaterial.value).data.length) {
					throw new GeneralSecurityException("Key size mismatch");
				}
				final KeyVariant variant = parameters.variant;
				final KeyVariant noPrefix = KeyVariant.GCM_SIV_NO_PREFIX;
				if (variant != noPrefix && this.tertiary == null) {
					throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
				} else if (variant == noPrefix && this.tertiary != null) {
					throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
				}
				if (variant == noPrefix) {
					Bytes.copyFrom(new byte[0]);
				} else if (variant == KeyVariant.GCM_SIV_PREFIX_ZERO) {
					Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 0)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				} else {
					if (variant != KeyVariant.GCM_SIV_PREFIX_ONE) {
						StringBuilder sb = new StringBuilder("Unknown AesGcmSivParameters.Variant: ");
						sb.append(((AesGcmSivParameters) this.primary).variant);
						throw new IllegalStateException(sb.toString());
					}

					Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 1)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				}

				return new AesGcmSivKey();
			}
		}
		throw new GeneralSecurityException("Cannot build without parameters and/or key material");
	}

	/**
	 * Applies the same parameter, size and ID-requirement checks as the AEAD builders. This one
	 * passes the computed prefix into the returned AesCmacKey.
	 */
	public AesCmacKey buildAesCmacKey() throws GeneralSecurityException {
		final AesCmacParameters parameters = (AesCmacParameters) this.primary;
		if (parameters != null) {
			final TaggedValue keyMaterial = (TaggedValue) this.secondary;
			if (keyMaterial != null) {
				if (parameters.keySize != ((Bytes) keyMaterial.value).data.length) {
					throw new GeneralSecurityException("Key size mismatch");
				}
				final MacVariant variant = parameters.variant;
				final MacVariant noPrefix = MacVariant.CMAC_NO_PREFIX;
				if (variant != noPrefix && this.tertiary == null) {
					throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
				} else if (variant == noPrefix && this.tertiary != null) {
					throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
				}
				final Bytes prefix;
				if (variant == noPrefix) {
					prefix = Bytes.copyFrom(new byte[0]);
				} else if (variant != MacVariant.CMAC_PREFIX_ZERO_ALT && variant != MacVariant.CMAC_PREFIX_ZERO) {
					if (variant != MacVariant.CMAC_PREFIX_ONE) {
						StringBuilder sb = new StringBuilder("Unknown AesCmacParametersParameters.Variant: ");
						sb.append(((AesCmacParameters) this.primary).variant);
						throw new IllegalStateException(sb.toString());
					}

					prefix = Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 1)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				} else {
					prefix = Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 0)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				}

				return new AesCmacKey((AesCmacParameters) this.primary, prefix);
			}
		}
		throw new GeneralSecurityException("Cannot build without parameters and/or key material");
	}

	/**
	 * Requires key size in primary, tag size in secondary and variant in tertiary, checked in that
	 * order so the first missing one is reported. It returns AesCmacParameters built from them.
	 */
	public AesCmacParameters buildHmacParameters() throws GeneralSecurityException {
		Integer keySize = (Integer) this.primary;
		if (keySize == null) {
			throw new GeneralSecurityException("key size not set");
		} else if ((Integer) this.secondary == null) {
			throw new GeneralSecurityException("tag size not set");
		} else if ((MacVariant) this.tertiary == null) {
			throw new GeneralSecurityException("variant not set");
		} else {
			return new AesCmacParameters(keySize, (Integer) this.secondary, (MacVariant) this.tertiary);
		}
	}

	/**
	 * Mirrors buildAesCmacKey for HmacParameters. HMAC_PREFIX_ZERO and HMAC_PREFIX_ZERO_ALT both
	 * use marker byte 0, and HMAC_PREFIX_ONE uses marker 1.
	 */
	public HmacKey buildHmacKey() throws GeneralSecurityException {
		final HmacParameters parameters = (HmacParameters) this.primary;
		if (parameters != null) {
			final TaggedValue keyMaterial = (TaggedValue) this.secondary;
			if (keyMaterial != null) {
				if (parameters.keySize != ((Bytes) keyMaterial.value).data.length) {
					throw new GeneralSecurityException("Key size mismatch");
				}
				final MacVariant variant = parameters.variant;
				final MacVariant noPrefix = MacVariant.HMAC_NO_PREFIX;
				if (variant != noPrefix && this.tertiary == null) {
					throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
				} else if (variant == noPrefix && this.tertiary != null) {
					throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
				}
				final Bytes prefix;
				if (variant == noPrefix) {
					prefix = Bytes.copyFrom(new byte[0]);
				} else if (variant != MacVariant.HMAC_PREFIX_ZERO_ALT && variant != MacVariant.HMAC_PREFIX_ZERO) {
					if (variant != MacVariant.HMAC_PREFIX_ONE) {
						StringBuilder sb = new StringBuilder("Unknown HmacParameters.Variant: ");
						sb.append(((HmacParameters) this.primary).variant);
						throw new IllegalStateException(sb.toString());
					}

					prefix = Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 1)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				} else {
					prefix = Bytes.copyFrom(ByteBuffer.allocate(5)
							.put((byte) 0)
							.putInt(((Integer) this.tertiary).intValue())
							.array());
				}

				return new HmacKey((HmacParameters) this.primary, prefix);
			}
		}
		throw new GeneralSecurityException("Cannot build without parameters and/or key material");
	}

	/**
	 * Applies to the kind-12 instance and never throws. It returns true only when the clear was
	 * committed, in which case tertiary becomes "". Missing preferences, a false commit or a
	 * runtime failure all leave the error text in tertiary and return false.
	 */
	public boolean clearSecureStorage() {
		SharedPreferences prefs = (SharedPreferences) this.primary;

		if (prefs == null) {
			this.tertiary = "Secure storage is unavailable. Sign in again after checking the device's security settings.";
			return false;
		}

		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			if (editor.commit()) {
				this.tertiary = "";
				return true;
			}
		} catch (RuntimeException e) {
		}

		this.tertiary = "Secure storage is unavailable. Sign in again after checking the device's security settings.";
		return false;
	}

	/**
	 * Reports the current position of the StreamInput stored by the last probeExtractors call, or
	 * -1 before any probe.
	 */
	public long getContentLength() {
		StreamInput input = (StreamInput) this.tertiary;
		return (input != null) ? input.position : -1L;
	}

	/**
	 * Applies to the kind-15 instance from parseKeyset. It finds the registered input class,
	 * validates the enabled keys, adds a full primitive and a legacy primitive for each enabled
	 * key to a builder with the primary key flagged, and wraps the resulting kind-16 set with the
	 * wrapper registered for primitiveClass.
	 */
	public Object getPrimitive(final Class primitiveClass) throws GeneralSecurityException {
		final AtomicReference registryRef = PrimitiveUtil.registryRef;
		Class inputClass = null;

		try {
			inputClass = PrimitiveRegistry.INSTANCE.getPrimitive(primitiveClass);
		} catch (final GeneralSecurityException ignored) {
			// a failed lookup leaves inputClass null
		}

		if (inputClass == null) {
			throw new GeneralSecurityException("No wrapper found for ".concat(primitiveClass.getName()));
		}

		final List entries = (List) this.secondary;
		final Keyset keyset = (Keyset) this.primary;
		final int printerVersion = KeysetPrinter.version;
		final int primaryKeyId = keyset.getPrimaryKeyId();
		final Iterator keys = keyset.getKeyList().iterator();
		final KeyStatusType enabled = KeyStatusType.ENABLED;
		boolean allPublic = true;
		int enabledCount = 0;
		boolean hasPrimary = false;

		// Validation looks only at ENABLED keys. Each one needs key data and a known prefix, at
		// most one may carry the primary id, and public-only material is tracked for the check
		// after the loop.
		while (keys.hasNext()) {
			final Key key = (Key) keys.next();
			if (key.getStatus() != enabled) {
				continue;
			}
			if (!key.hasKeyData()) {
				throw new GeneralSecurityException(String.format("key %d has no key data", Integer.valueOf(key.getKeyId())));
			}
			if (key.getOutputPrefixType() == OutputPrefixType.UNKNOWN_PREFIX) {
				throw new GeneralSecurityException(String.format("key %d has unknown prefix", Integer.valueOf(key.getKeyId())));
			}
			if (key.getStatus() == KeyStatusType.UNKNOWN_STATUS) {
				throw new GeneralSecurityException(String.format("key %d has unknown status", Integer.valueOf(key.getKeyId())));
			}
			if (key.getKeyId() == primaryKeyId) {
				if (hasPrimary) {
					throw new GeneralSecurityException("keyset contains multiple primary keys");
				}
				hasPrimary = true;
			}
			if (key.getKeyData().getKeyMaterialType() != KeyMaterialType.ASYMMETRIC_PUBLIC) {
				allPublic = false;
			}
			enabledCount++;
		}

		if (enabledCount == 0) {
			throw new GeneralSecurityException("keyset must contain at least one ENABLED key");
		}
		// a keyset of public keys only may lack a primary key
		if (!hasPrimary && !allPublic) {
			throw new GeneralSecurityException("keyset doesn't contain a valid primary key");
		}

		final XtreamClient builder = new XtreamClient(inputClass);
		final Annotations annotations = (Annotations) this.tertiary;
		if (builder.j == null) {
			throw new IllegalStateException("setAnnotations cannot be called after build");
		}

		builder.l = annotations;

		for (int index = 0; index < keyset.getKeyCount(); ++index) {
			final Key key = keyset.getKey(index);
			if (key.getStatus().equals(enabled)) {
				Object legacyPrimitive;
				// A legacy primitive missing only because no key manager handles the type, or the
				// manager refuses it, becomes null. Any other failure propagates.
				try {
					final KeyData keyData = key.getKeyData();
					final AtomicReference keyDataRef = PrimitiveUtil.registryRef;
					legacyPrimitive = PrimitiveUtil.createPrimitive(keyData.getTypeUrl(), keyData.getValue(), inputClass);
				} catch (final GeneralSecurityException e) {
					if (!e.getMessage().contains("No key manager found for key type ")
							&& !e.getMessage().contains(" not supported by key manager of type ")) {
						throw e;
					}
					legacyPrimitive = null;
				}

				Object fullPrimitive;
				// Relies on parseKeyset keeping one entry per key, so position index here refers
				// to the same key; a null entry, or a failed conversion, yields a null full
				// primitive.
				if (entries.get(index) != null) {
					final app.crypto.Key parsed = ((PrimitiveEntry) entries.get(index)).primitive;
					try {
						fullPrimitive = PrimitiveUtil.fromKey(parsed, inputClass);
					} catch (final GeneralSecurityException e) {
						fullPrimitive = null;
					}
				} else {
					fullPrimitive = null;
				}

				if (key.getKeyId() == keyset.getPrimaryKeyId()) {
					builder.addPrimitive(fullPrimitive, legacyPrimitive, key, true);
				} else {
					builder.addPrimitive(fullPrimitive, legacyPrimitive, key, false);
				}
			}
		}

		final ConcurrentHashMap primitives = (ConcurrentHashMap) builder.j;
		if (primitives == null) {
			throw new IllegalStateException("build cannot be called twice");
		}
		final SetEntry primaryEntry = (SetEntry) builder.k;
		final Annotations builtAnnotations = (Annotations) builder.l;
		final Class builtClass = (Class) builder.i;
		final ContentTab primitiveSet = new ContentTab(primitives, primaryEntry, builtAnnotations, builtClass);
		// Clearing the builder's map marks it as built, so later setAnnotations or build calls on
		// it hit the IllegalStateException checks.
		builder.j = null;
		final AtomicReference wrapperRef = PrimitiveUtil.registryRef;
		final HashMap wrappers = ((RegistrySnapshot) PrimitiveRegistry.INSTANCE.state.get()).primitiveWrappers;
		if (!wrappers.containsKey(primitiveClass)) {
			throw new GeneralSecurityException("No wrapper found for " + primitiveClass);
		} else {
			final PrimitiveWrapper wrapper = (PrimitiveWrapper) wrappers.get(primitiveClass);
			// The wrapper must accept exactly the class the primitives were built for; otherwise
			// wrapping is refused.
			if (!builtClass.equals(wrapper.getPrimitiveClass()) || !wrapper.getPrimitiveClass().equals(builtClass)) {
				throw new GeneralSecurityException("Input primitive type of the wrapper doesn't match the type of primitives in the provided PrimitiveSet");
			} else {
				return wrapper.wrap(primitiveSet);
			}
		}
	}

	/**
	 * Applies to the kind-16 instance, whose primary map is keyed by PrefixKey wrapping the prefix
	 * bytes. An unknown prefix returns the shared empty list instead of null.
	 */
	public List getEntriesByPrefix(final byte[] prefix) {
		final List found = (List) ((ConcurrentMap) this.primary).get(new PrefixKey(prefix));
		List result;
		if (found != null) {
			result = found;
		} else {
			result = Collections.EMPTY_LIST;
		}

		return result;
	}

	/**
	 * Applies to the kind-9 instance and caches the next line in tertiary, so repeated calls do
	 * not consume input. Pending deque lines come first and are used as stored. Reader lines are
	 * trimmed and blank ones skipped; for example, reading "  " then " abc " caches "abc".
	 */
	public boolean hasNextLine() throws IOException {
		ArrayDeque pending = (ArrayDeque) this.secondary;
		String next;
		if ((String) this.tertiary == null) {
			if (!pending.isEmpty()) {
				next = (String) pending.poll();
				next.getClass();
				this.tertiary = next;
				return true;
			}

			// skip blank lines
			while (true) {
				next = ((BufferedReader) this.primary).readLine();
				this.tertiary = next;
				if (next == null) {
					return false;
				}

				next = next.trim();
				this.tertiary = next;
				if (!next.isEmpty()) {
					break;
				}
			}
		}

		return true;
	}

	@Override
	public String toString() {
		String result;
		switch (kind) {
			case 13 -> {
				StringBuilder builder = new StringBuilder(32);
				builder.append((String) this.primary);
				builder.append('{');
				// The entry held in secondary is a head whose own value is not printed, so
				// printing starts at its successor; for example, name x with values a and b prints
				// "x{a, b}".
				LinkedEntry entry = (LinkedEntry) ((LinkedEntry) this.secondary).next;

				// The separator is empty only for the first value, giving ", " between values and
				// none before the first.
				for (String separator = ""; entry != null; separator = ", ") {
					ContentTab value = (ContentTab) entry.value;
					builder.append(separator);
					if (value != null && ContentTab.class.isArray()) {
						String text = Arrays.deepToString(new Object[]{value});
						builder.append(text, 1, text.length() - 1);
					} else {
						builder.append(value);
					}
					entry = (LinkedEntry) entry.next;
				}

				result = builder.append('}').toString();
			}
			case 15 -> result = KeysetPrinter.getInfo((Keyset) this.primary).toString();
			default -> result = super.toString();
		}

		return result;
	}

	/**
	 * Applies to the kind-14 instance. Each call stores a fresh StreamInput in tertiary. If
	 * secondary already holds a chosen extractor, it returns at once without calling init again.
	 */
	public void probeExtractors(final DataSource dataSource, final Uri uri, final Map headers, final long position, final long length, final ExoPlayerImpl output) throws ParserException {
		final StreamInput input = new StreamInput(dataSource, position, length);
		this.tertiary = input;
		if (this.secondary != null) {
			return;
		}
		final Extractor[] extractors = ((ExtractorsFactory) this.primary).createExtractors(uri, headers);
		final int count = extractors.length;
		final EmptySeq empty = ImmutableSeq.EMPTY;
		SeqUtils.checkNonnegative("expectedSize", count);
		final SeqBuilder failures = new SeqBuilder(count);

		// A single extractor is used without sniffing. With several, each is tried in order and
		// the first whose sniff succeeds is kept; the failure details of the others are collected.
		if (extractors.length != 1) {
			for (final Extractor extractor : extractors) {
				try {
					if (extractor.sniff(input)) {
						this.secondary = extractor;
						break;
					}

					failures.add(extractor.getSniffFailureDetails());
				} catch (final EOFException e) {
					// the stream ended while sniffing; try the next extractor
				} finally {
					// a failed sniff must leave the input where it started
					Checks.checkState(this.secondary != null || input.position == position);
					// Resets peeking so the next extractor sniffs from the start position.
					input.peekOffset = 0;
				}
			}

			// When no extractor accepted the stream, the exception message lists every extractor
			// name joined by ", " and carries the collected failure details.
			if (this.secondary == null) {
				final ListJoiner joiner = new ListJoiner(", ", 3);
				final Iterator names = SeqUtils.transform(ImmutableSeq.of(extractors), new PayloadMapper(7)).iterator();
				final StringBuilder text = new StringBuilder();
				joiner.appendTo(text, names);
				final String message = "None of the available extractors (" + text.toString() + ") could read the stream.";
				uri.getClass();
				final BuiltSeq details = failures.build();
				throw new ParserException(message, details);
			}
		} else {
			this.secondary = extractors[0];
		}

		((Extractor) this.secondary).init(output);
	}

	/**
	 * Applies to a kind-11 credentials instance and is true only when host, username and password
	 * are all non-empty. The password is not trimmed, so " " counts as set.
	 */
	public boolean isComplete() {
		return !((String) this.primary).isEmpty() &&
			!((String) this.secondary).isEmpty() &&
			!((String) this.tertiary).isEmpty();
	}

	/**
	 * Consumes the line cached by hasNextLine. Clearing tertiary makes the next hasNextLine fetch
	 * a new line.
	 */
	public String readLine2() throws IOException {
		if (!this.hasNextLine()) {
			throw new NoSuchElementException();
		} else {
			final String line = (String) this.tertiary;
			this.tertiary = null;
			return line;
		}
	}

	public void hideErrorView(Throwable error) { // the throwable is not inspected; the view is always hidden
		((View) this.primary).setVisibility(View.GONE);
	}

	/**
	 * Applies to the kind-3 instance. The session must have been mapped in primary; otherwise the
	 * removed key is null and the getClass call throws. A missing counter is ignored, and an
	 * existing one is decremented under its own lock.
	 */
	public void releaseSession(final SessionRef session) {
		final SessionKey key = (SessionKey) ((HashMap) this.primary).remove(session);

		key.getClass();
		final AccessibilityState state = (AccessibilityState) this.tertiary;

		final RefCounter counter = (RefCounter) state.counters.get(key);

		if (counter != null) {
			synchronized (counter) {
				counter.count--;
			}
		}
	}

	/**
	 * Builds kind-11 credentials. A null argument becomes "", host and username are trimmed, and
	 * the password is kept exactly as given.
	 */
	public ContentTab(final String host, final String username, final String password) {
		this.kind = 11;

		String hostValue = host;
		if (host == null) {
			hostValue = "";
		}

		this.primary = hostValue.trim();
		String usernameValue = username;
		if (username == null) {
			usernameValue = "";
		}

		this.secondary = usernameValue.trim();
		String passwordValue = password;
		if (password == null) {
			passwordValue = "";
		}

		this.tertiary = passwordValue;
	}

	public ContentTab(final Context context) {
		this.kind = 12;

		// tertiary holds the last storage error text, and "" means none so far.
		this.tertiary = "";
		final Context appContext = context.getApplicationContext();
		final ServerPrefs binding = new ServerPrefs(appContext, 0);
		this.secondary = binding;
		SharedPreferences prefs = null;
		// the old unencrypted session file is always wiped
		try {
			// The commit result is not checked; only a thrown RuntimeException records the error
			// text.
			appContext.getSharedPreferences("ztv_session", 0).edit().clear().commit();
		} catch (final RuntimeException e) {
			this.tertiary = "Secure storage is unavailable. Sign in again after checking the device's security settings.";
		}

		// The encrypted preferences use an AES256_GCM master key, with AES256_SIV for entry names
		// and AES256_GCM for values. On any failure primary stays null, which makes
		// saveCredentials throw and clearSecureStorage return false.
		try {
			final MasterKey.Builder keyBuilder = new MasterKey.Builder(appContext);
			keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
			prefs = EncryptedSharedPreferences.create(appContext, "galtalix_session_secure", keyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
		} catch (final Exception e) {
			this.tertiary = "Secure storage is unavailable. Sign in again after checking the device's security settings.";
			prefs = null;
		}

		this.primary = prefs;
	}

	/**
	 * Kind 10 starts with an empty codec set and default loudness settings, and tertiary stays
	 * null until resetLoudnessController creates a controller. Every other kind gets ListEndMarker
	 * objects, with secondary and tertiary sharing one instance.
	 */
	public ContentTab(int kind) {
		this.kind = kind;

		switch (kind) {
			case 10:
				LoudnessSettings defaults = LoudnessSettings.DEFAULT;
				this.primary = new HashSet();
				this.secondary = defaults;
				return;
			default:
				this.primary = new ListEndMarker(1);
				this.tertiary = this.secondary = new ListEndMarker(0);
				return;
		}
	}

	public ContentTab(ArrayList cues) {
		this.kind = 1;

		// Copies the caller's list, so later changes to it do not affect the stored cues.
		this.primary = Collections.unmodifiableList(new ArrayList(cues));
		this.secondary = new long[cues.size() * 2];

		// start and end times are stored pairwise per cue
		for (int index = 0; index < cues.size(); ++index) {
			TimedCue cue = (TimedCue) cues.get(index);
			int slot = index * 2;
			long[] times = (long[]) this.secondary;
			times[slot] = cue.startTimeUs;
			times[slot + 1] = cue.endTimeUs;
		}

		// tertiary holds every start and end time sorted, while secondary keeps them paired by
		// cue. Example: cues [0,5) and [3,8) give secondary {0,5,3,8} and tertiary {0,3,5,8}, and
		// getEventTimeCount returns 4.
		long[] times = (long[]) this.secondary;
		long[] sorted = Arrays.copyOf(times, times.length);
		this.tertiary = sorted;
		Arrays.sort(sorted);
	}

	/**
	 * Kind 13 starts a linked list whose head entry is held in both secondary and tertiary, with
	 * value as the printed name. Any other kind builds a Format with transport-stream container
	 * type and the given sample MIME type, which initialize and queueSample use.
	 */
	public ContentTab(String value, int kind) {
		this.kind = kind;

		FormatBuilder builder;
		switch (kind) {
			case 13:
				this.tertiary = new LinkedEntry(20, false);
				this.secondary = this.tertiary;
				this.primary = value;
				break;
			default:
				builder = new FormatBuilder();
				builder.containerMimeType = MimeTypes.normalize("video/mp2t");
				builder.sampleMimeType = MimeTypes.normalize(value);
				this.primary = new Format(builder);
		}
	}

	public ContentTab(final byte[] key) throws GeneralSecurityException {
		this.kind = 8;

		// The key length is validated before any cipher work, so an invalid length fails before
		// the FIPS check.
		KeySizes.validate(key.length);

		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
		this.primary = secretKeySpec;
		if (!FipsPolicy.isAllowed(1)) {
			throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
		}

		final Cipher cipher = (Cipher) EngineFactory.CIPHER.policy.getInstance("AES/ECB/NoPadding");
		cipher.init(1, secretKeySpec);

		// the two CMAC subkeys derived from the encrypted zero block
		byte[] firstSubkey = Checks.doubleBlock(cipher.doFinal(new byte[16]));

		this.secondary = firstSubkey;
		// The second subkey is derived from the first. computeCmac XORs a complete final block
		// with secondary and a padded one with tertiary.
		this.tertiary = Checks.doubleBlock(firstSubkey);
	}

	/**
	 * Kind 0 keeps the view that hideErrorView hides in primary, along with its container and
	 * overlay.
	 */
	public ContentTab(ErrorOverlay overlay, View view, ViewGroup container) {
		this.kind = 0;

		this.tertiary = overlay;
		this.primary = view;
		this.secondary = container;
	}

	/**
	 * tertiary starts null, so the first hasNextLine fetches a line.
	 */
	public ContentTab(final ArrayDeque pending, final BufferedReader reader) {
		this.kind = 9;

		this.secondary = pending;
		this.primary = reader;
	}

	/**
	 * secondary stays null until probeExtractors chooses an extractor, after which later probes
	 * skip selection.
	 */
	public ContentTab(final ExtractorsFactory factory) {
		this.kind = 14;

		this.primary = factory;
	}

	/**
	 * createDataSource reads the client from secondary and the HeaderMap from primary.
	 */
	public ContentTab(final OkHttpClient client) {
		this.kind = 23;

		this.secondary = client;
		this.primary = new HeaderMap(3);
	}

	/**
	 * The context is held only through a WeakReference. Device-id change callbacks reach the
	 * listener through an executor backed by a handler created from the host's clock and looper.
	 */
	public ContentTab(final PlaybackHost host, final Context context) {
		this.kind = 4;

		this.tertiary = host;
		this.primary = new WeakReference(context);
		final DeviceIdListener listener = new DeviceIdListener(this);
		this.secondary = listener;
		final HandlerWrapper handler = host.clock.createHandler(host.looper, null);
		context.registerDeviceIdChangeListener(new DispatchExecutor(0, handler), listener);
	}

	/**
	 * primary starts as an empty map from session to key, filled elsewhere and emptied by
	 * releaseSession.
	 */
	public ContentTab(final AccessibilityState state, final SessionKey key) {
		this.kind = 3;

		this.tertiary = state;
		this.primary = new HashMap();
		this.secondary = key;
	}

	public ContentTab(final AudioProcessor[] processors) {
		this.kind = 7;

		final SilenceSkippingProcessor silence = new SilenceSkippingProcessor();
		final SpeedProcessor speed = new SpeedProcessor();
		// The speed processor starts at speed and pitch 1.0 with every format unset and empty
		// buffers.
		speed.speed = 1.0f;
		speed.pitch = 1.0f;
		final PcmFormat unset = PcmFormat.NOT_SET;
		speed.pendingInputFormat = unset;
		speed.pendingOutputFormat = unset;
		speed.inputFormat = unset;
		speed.outputFormat = unset;
		speed.outputBuffer = speed.buffer = AudioProcessor.EMPTY_BUFFER;
		speed.pendingOutputSampleRate = -1;
		// the given processors run first, followed by the silence and speed processors
		final AudioProcessor[] chain = new AudioProcessor[processors.length + 2];
		this.primary = chain;
		System.arraycopy(processors, 0, chain, 0, processors.length);
		this.secondary = silence;
		this.tertiary = speed;
		chain[processors.length] = silence;
		chain[processors.length + 1] = speed;
	}

	/**
	 * Built by getPrimitive from the finished builder and passed to the registered wrapper.
	 * getEntriesByPrefix reads its primary map.
	 */
	public ContentTab(ConcurrentMap primitives, SetEntry set, Annotations annotations, Class classType) {
		this.kind = 16;

		this.primary = primitives;
		this.secondary = set;
		this.tertiary = annotations;
	}

	public ContentTab(final Keyset keyset, final List entries) {
		this.kind = 15;

		this.primary = keyset;
		this.secondary = entries;
		// Annotations start empty, and getPrimitive copies tertiary into the primitive-set
		// builder.
		this.tertiary = Annotations.EMPTY;
	}

	public ContentTab(final AudioTrackHolder track) {
		this.kind = 6;

		this.tertiary = track;
		final Handler handler = MediaUtil.createHandler(null);
		this.primary = handler;
		final StreamEventCallback callback = new StreamEventCallback(this);
		this.secondary = callback;

		// Stream events for the track are delivered through an executor on the handler stored in
		// primary.
		track.audioTrack.registerStreamEventCallback(new DispatchExecutor(1, handler), callback);
	}
}
