/*
 * Converts payloads for several unrelated jobs. It rebuilds subtitle cues from Bundles and
 * flattens them back, pulls timestamps and positions out of timing and list objects, and parses
 * serialized Tink key protos into typed AEAD and CMAC keys. It also queries a player_api.php
 * endpoint with a username and password for account status, and reads category lists from JSON
 * streams. Each instance holds one mode number fixed at construction, and every switch reads it to
 * pick a branch; fetch is the one method that ignores it. Instances call each other: mode 10 turns
 * list items into timestamps inside ListUtils.map, fetch hands a mode 4 instance to
 * XtreamClient.getAndParse to read the raw response, and mode 16 writes what mode 15 reads back.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.media3.common.C;

import androidx.leanback.widget.XtreamClient;
import androidx.leanback.widget.TaggedValue;

import app.accessibility.SortLabels;

import app.aead.ChaChaKey;
import app.aead.AesEaxParameters;
import app.aead.AesGcmParameters;
import app.aead.AesGcmSivParameters;
import app.aead.KeyVariant;
import app.aead.XChaChaKey;

import app.bytes.Bytes;

import app.callback.Consumer;

import app.codec.Codec;

import app.common.UrlCodec;
import app.core.ContentTab;

import app.content.CategoryLabel;
import app.content.StatusInfo;
import app.content.StreamParser;
import app.content.UserInfoFetcher;

import app.crypto.Key;

import app.extractor.Extractor;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import com.google.crypto.tink.proto.AesCmacKey;
import com.google.crypto.tink.proto.AesEaxKey;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.AesGcmSivKey;
import com.google.crypto.tink.proto.ChaCha20Poly1305Key;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.XChaCha20Poly1305Key;

import app.macparams.AesCmacParameters;
import app.macparams.MacVariant;
import app.mac.PrefixMapper;

import app.model.TimedItem;
import app.model.KeyValue;

import app.serialization.KeyParser;
import app.backup.SettingsBackup;

import app.session.Request;
import app.session.Session;

import common.Checks;
import app.support.JsonHelper;

import app.tasks.ResultFactory;
import app.tasks.ListUtils;

import app.text.Cue;
import app.text.FontSpan;
import app.text.RubySpan;
import app.text.SpanCodec;
import app.text.StyleSpan;
import app.text.UnderlineSpan;

import app.timing.Timing;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared implementation of several callback interfaces; {@link #mode} selects which behaviour each call performs.
 */
public final class PayloadMapper implements Consumer, UserInfoFetcher, StreamParser, Codec, KeyParser {

  /**
   * Picks the branch in every switch below. A value with no case of its own falls to the default
   * branch of each method, so one instance can act differently per method. For example, mode 4
   * reads raw text in parse but reaches the vertical-type branch in apply.
   */
  public final int mode;

  /**
   * No range check is made; any int is accepted and simply routes to default branches where it has
   * no case.
   */
  public PayloadMapper(int mode) {
    this.mode = mode;
  }

  /**
   * Loads a media extractor class by name at run time and returns its constructor. Mode 24 returns
   * the FLAC extractor's int-taking constructor only when FlacLibrary.isAvailable returns true,
   * and null otherwise. Every other mode returns the MIDI extractor's no-argument constructor. A
   * missing class surfaces as ClassNotFoundException, and asSubclass throws ClassCastException if
   * the loaded class does not extend Extractor.
   */
  public Constructor getExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    switch (this.mode) {
    case 24:
      Class<?> flacExtractorLibraryClass = Class.forName("androidx.media3.decoder.flac.FlacLibrary");
      Method isAvailableMethod = flacExtractorLibraryClass.getMethod("isAvailable");
      // Boolean.TRUE.equals treats a null or non-Boolean result from the static invoke as
      // unavailable instead of failing on unboxing.
      boolean isFlacExtractorAvailable = Boolean.TRUE.equals(isAvailableMethod.invoke(null));
      if (isFlacExtractorAvailable) {
        Class<?> extractorClass = Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class);
        Constructor<?> constructor = extractorClass.getConstructor(int.class);
        return constructor;
      }
      return null;
    default:
      Class<?> midiExtractorClass = Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class);
      return midiExtractorClass.getConstructor();
    }
  }

  /**
   * Mode 9 calls getClass on the request's payload, which throws NullPointerException when the
   * payload is null and has no other effect. Every other mode casts the argument to an
   * ExecutorService and calls shutdown, which lets already submitted tasks finish but rejects new
   * ones.
   */
  @Override
  public void accept(Object position) {
    switch (this.mode) {
    case 9:
      ((Request) position).payload.getClass();
      return;
    default:
      ((ExecutorService) position).shutdown();
    }
  }

  /**
   * Dispatches on mode to one conversion. The input must be of the type the chosen branch casts
   * to, or a ClassCastException follows.
   */
  @Override
  public Object apply(Object input) {
    switch (this.mode) {

    case 0:
      SeasonClick click = (SeasonClick) input;
      // prepare is called before click.series.items is read. Each item is then mapped through a
      // mode 10 mapper into its timestamp, and ResultFactory wraps the resulting list.
      click.prepare();
      return ResultFactory.wrap(ListUtils.map(click.series.items, new PayloadMapper(10)));
    case 7:
      // Yields the simple class name of the extractor's source; a source of class com.x.FileSource
      // gives "FileSource".
      return ((Extractor) input).getSource().getClass().getSimpleName();
    case 8:
      // Same timestamp mapping as mode 0, but the items come from the session's info instead of a
      // click.
      return ResultFactory.wrap(ListUtils.map(((Session) input).getInfo().items, new PayloadMapper(10)));
    case 10:
      // Modes 10, 11 and 12 each return one long field, boxed.
      return ((TimedItem) input).timestamp;
    case 11:
      return ((Timing) input).positionUs;
    case 12:
      return ((Timing) input).durationUs;
    case 15:
      // Rebuilds a Cue from a Bundle in the layout mode 16 writes. When a key is absent, float
      // fields fall back to -Float.MAX_VALUE and int type and anchor fields to Integer.MIN_VALUE.
      // These sentinels let the cue tell "unset" apart from any real value.
      Bundle bundle = (Bundle) input;
      CharSequence textCue = bundle.getCharSequence(Cue.KEY_TEXT);
      if (textCue != null) {
        // Spans are restored only when both the text and a span list exist. The text is rewrapped
        // as a SpannableString so setSpan can be called on it.
        ArrayList spansList = bundle.getParcelableArrayList(Cue.KEY_SPANS);
        if (spansList != null) {
          SpannableString span = SpannableString.valueOf(textCue);
          textCue = span;
          for (Object spanObj : spansList) {
            Bundle spMap = (Bundle) spanObj;
            int start = spMap.getInt(SpanCodec.KEY_START);
            int end = spMap.getInt(SpanCodec.KEY_END);
            int flags = spMap.getInt(SpanCodec.KEY_FLAGS);
            // A missing span type reads as -1, which matches no case, so that entry is skipped
            // without error. Codes 1 to 4 match the ones mode 16 writes for ruby, style, underline
            // and font spans.
            int spanTypeAsInt = spMap.getInt(SpanCodec.KEY_SPAN_TYPE, -1);
            Bundle spanDataBundle = spMap.getBundle(SpanCodec.KEY_SPAN_DATA);
            switch (spanTypeAsInt) {
            case 1:
              // spanDataBundle must be present for types 1, 2 and 4; type 3 never reads it.
              // requireNonNull throws NullPointerException when the ruby text is missing.
              span.setSpan(new RubySpan(java.util.Objects.requireNonNull(spanDataBundle.getString(RubySpan.KEY_TEXT)), spanDataBundle.getInt(RubySpan.KEY_POSITION)), start, end, flags);
              break;
            case 2:
              span.setSpan(new StyleSpan(spanDataBundle.getInt(StyleSpan.KEY_COLOR), spanDataBundle.getInt(StyleSpan.KEY_BACKGROUND_COLOR), spanDataBundle.getInt(StyleSpan.KEY_FLAGS)), start, end, flags);
              break;
            case 3:
              span.setSpan(new UnderlineSpan(), start, end, flags);
              break;
            case 4:
              span.setSpan(new FontSpan(java.util.Objects.requireNonNull(spanDataBundle.getString(FontSpan.KEY_FAMILY))), start, end, flags);
              break;
            }
          }
        }
      }
      Layout.Alignment alignment = (Layout.Alignment) bundle.getSerializable(Cue.KEY_TEXT_ALIGNMENT);
      if (alignment == null) {
        alignment = null;
      }
      Layout.Alignment alignment2 = (Layout.Alignment) bundle.getSerializable(Cue.KEY_MULTI_ROW_ALIGNMENT);
      if (alignment2 == null) {
        alignment2 = null;
      }
      // A cue carries either text or a bitmap. A parcelable Bitmap is used first, then encoded
      // bytes, and finding either discards the text. With neither, the text is kept and bitmap
      // stays null. Text is dropped as soon as bytes are present, even if decodeByteArray returns
      // null for data it cannot decode.
      Bitmap bitmap = (Bitmap) bundle.getParcelable(Cue.KEY_BITMAP);
      byte[] bitmapBytes = null;
      if (bitmap == null) {
        bitmapBytes = bundle.getByteArray(Cue.KEY_BITMAP_BYTES);
        if (bitmapBytes == null) {
          bitmap = null;
        } else {
          bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
          textCue = null;
        }
      } else {
        textCue = null;
      }
      float line;
      int lineType;
      // Line and line type are read only as a pair. If either key is missing, both get sentinels;
      // a bundle with KEY_LINE 0.5 but no KEY_LINE_TYPE yields line -Float.MAX_VALUE and lineType
      // Integer.MIN_VALUE.
      if (!bundle.containsKey(Cue.KEY_LINE) || !bundle.containsKey(Cue.KEY_LINE_TYPE)) {
        line = -Float.MAX_VALUE;
        lineType = Integer.MIN_VALUE;
      } else {
        line = bundle.getFloat(Cue.KEY_LINE);
        lineType = bundle.getInt(Cue.KEY_LINE_TYPE);
      }
      int lineAnchor;
      if (bundle.containsKey(Cue.KEY_LINE_ANCHOR)) {
        lineAnchor = bundle.getInt(Cue.KEY_LINE_ANCHOR);
      } else {
        lineAnchor = Integer.MIN_VALUE;
      }
      float position;
      if (bundle.containsKey(Cue.KEY_POSITION)) {
        position = bundle.getFloat(Cue.KEY_POSITION);
      } else {
        position = -Float.MAX_VALUE;
      }
      int positionAnchor;
      if (bundle.containsKey(Cue.KEY_POSITION_ANCHOR)) {
        positionAnchor = bundle.getInt(Cue.KEY_POSITION_ANCHOR);
      } else {
        positionAnchor = Integer.MIN_VALUE;
      }
      float textSize;
      int textSizeType;
      // Text size follows the same pair rule as line: both keys must be present, or both values
      // take their sentinels.
      if (bundle.containsKey(Cue.KEY_TEXT_SIZE)) {
        if (bundle.containsKey(Cue.KEY_TEXT_SIZE_TYPE)) {
          textSize = bundle.getFloat(Cue.KEY_TEXT_SIZE);
          textSizeType = bundle.getInt(Cue.KEY_TEXT_SIZE_TYPE);
        } else {
          textSizeType = Integer.MIN_VALUE;
          textSize = -Float.MAX_VALUE;
        }
      } else {
        textSizeType = Integer.MIN_VALUE;
        textSize = -Float.MAX_VALUE;
      }
      float size;
      if (bundle.containsKey(Cue.KEY_SIZE)) {
        size = bundle.getFloat(Cue.KEY_SIZE);
      } else {
        size = -Float.MAX_VALUE;
      }
      float bitmapHeight;
      if (bundle.containsKey(Cue.KEY_BITMAP_HEIGHT)) {
        bitmapHeight = bundle.getFloat(Cue.KEY_BITMAP_HEIGHT);
      } else {
        bitmapHeight = -Float.MAX_VALUE;
      }
      // windowColorSet starts true only when a text color is present; otherwise color stays
      // Color.BLACK and the flag stays false.
      boolean windowColorSet = false;
      int color = Color.BLACK;
      if (bundle.containsKey(Cue.KEY_TEXT_COLOR)) {
        color = bundle.getInt(Cue.KEY_TEXT_COLOR);
        windowColorSet = true;
      }
      // The color only counts as set when the bundle also flags it.
      windowColorSet = windowColorSet && bundle.getBoolean(Cue.KEY_WINDOW_COLOR_SET, false);
      // Unlike the text color, windowColor keeps Integer.MIN_VALUE when absent, while shear and
      // verticalType default to 0.
      int windowColor = Integer.MIN_VALUE;
      if (bundle.containsKey(Cue.KEY_WINDOW_COLOR)) {
        windowColor = bundle.getInt(Cue.KEY_WINDOW_COLOR);
      }
      float shear = 0.0f;
      if (bundle.containsKey(Cue.KEY_SHEAR)) {
        shear = bundle.getFloat(Cue.KEY_SHEAR);
      }
      int verticalType = 0;
      if (bundle.containsKey(Cue.KEY_VERTICAL_TYPE)) {
        verticalType = bundle.getInt(Cue.KEY_VERTICAL_TYPE);
      }
      // Keep this argument order in step with the Cue constructor; textSizeType is passed before
      // textSize here, the reverse of the order they were read.
      return new Cue(
          textCue, alignment, alignment2, bitmap, line, lineType, lineAnchor, position, positionAnchor,
          textSizeType, textSize, size, bitmapHeight, windowColorSet, color, windowColor,
          shear, verticalType);
    case 16:
      // Flattens a Cue into a Bundle for mode 15 to read back. Every scalar field is written
      // unconditionally, so sentinel values round-trip unchanged and mode 15 always finds both
      // keys of each pair.
      Cue bCue = (Cue) input;
      Bitmap bmp = bCue.bitmap;
      Bundle output = new Bundle();
      CharSequence text = bCue.text;
      if (text != null) {
        output.putCharSequence(Cue.KEY_TEXT, text);
        // Spans are collected only from Spanned text, class by class, in the fixed order ruby,
        // style, underline, font. Spans of any other class are not written. SpanCodec.encodeSpan
        // builds each entry from the span, its type code 1 to 4 and an optional data Bundle.
        if (text instanceof Spanned) {
          Spanned spannedText = (Spanned) text;
          String startKey = SpanCodec.KEY_START;
          ArrayList<Bundle> spansList = new ArrayList<>();
          RubySpan[] rubySpans = spannedText.getSpans(0, spannedText.length(), RubySpan.class);
          for (RubySpan rs : rubySpans) {
            Bundle spanData = new Bundle();
            spanData.putString(RubySpan.KEY_TEXT, rs.text);
            spanData.putInt(RubySpan.KEY_POSITION, rs.position);
            spansList.add(SpanCodec.encodeSpan(spannedText, rs, 1, spanData));
          }
          StyleSpan[] styleSpans = spannedText.getSpans(0, spannedText.length(), StyleSpan.class);
          for (StyleSpan styleSpan : styleSpans) {
            Bundle spanData = new Bundle();
            spanData.putInt(StyleSpan.KEY_COLOR, styleSpan.color);
            spanData.putInt(StyleSpan.KEY_BACKGROUND_COLOR, styleSpan.backgroundColor);
            spanData.putInt(StyleSpan.KEY_FLAGS, styleSpan.flags);
            spansList.add(SpanCodec.encodeSpan(spannedText, styleSpan, 2, spanData));
          }
          UnderlineSpan[] underlineSpans = spannedText.getSpans(0, spannedText.length(), UnderlineSpan.class);
          for (UnderlineSpan us : underlineSpans) {
            // Underline spans carry no data, so null is passed here, and mode 15 never reads data
            // for type 3.
            spansList.add(SpanCodec.encodeSpan(spannedText, us, 3, null));
          }
          FontSpan[] fontSpans = spannedText.getSpans(0, spannedText.length(), FontSpan.class);
          for (FontSpan fs : fontSpans) {
            Bundle spanData = new Bundle();
            spanData.putString(FontSpan.KEY_FAMILY, fs.family);
            spansList.add(SpanCodec.encodeSpan(spannedText, fs, 4, spanData));
          }
          // An empty span list is not stored; mode 15 then leaves the text as it is.
          if (!spansList.isEmpty()) {
            output.putParcelableArrayList(Cue.KEY_SPANS, spansList);
          }
        }
      }
      output.putSerializable(Cue.KEY_TEXT_ALIGNMENT, bCue.alignment);
      output.putSerializable(Cue.KEY_MULTI_ROW_ALIGNMENT, bCue.multiRowAlignment);
      output.putFloat(Cue.KEY_LINE, bCue.line);
      output.putInt(Cue.KEY_LINE_TYPE, bCue.lineType);
      output.putInt(Cue.KEY_LINE_ANCHOR, bCue.lineAnchor);
      output.putFloat(Cue.KEY_POSITION, bCue.position);
      output.putInt(Cue.KEY_POSITION_ANCHOR, bCue.positionAnchor);
      output.putInt(Cue.KEY_TEXT_SIZE_TYPE, bCue.textSizeType);
      output.putFloat(Cue.KEY_TEXT_SIZE, bCue.textSize);
      output.putFloat(Cue.KEY_SIZE, bCue.size);
      output.putFloat(Cue.KEY_BITMAP_HEIGHT, bCue.bitmapHeight);
      output.putBoolean(Cue.KEY_WINDOW_COLOR_SET, bCue.windowColorSet);
      output.putInt(Cue.KEY_TEXT_COLOR, bCue.textColor);
      output.putInt(Cue.KEY_WINDOW_COLOR, bCue.windowColor);
      output.putFloat(Cue.KEY_SHEAR, bCue.shear);
      output.putInt(Cue.KEY_VERTICAL_TYPE, bCue.verticalType);
      // The bitmap is stored only as PNG bytes under KEY_BITMAP_BYTES, never as a parcelable. PNG
      // is lossless, so the quality argument 0 has no effect. checkState fails when compress
      // returns false.
      if (bmp != null) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Checks.checkState(bmp.compress(Bitmap.CompressFormat.PNG, 0, outputStream));
        output.putByteArray(Cue.KEY_BITMAP_BYTES, outputStream.toByteArray());
      }
      return output;
    case 17:
      // A position equal to C.TIME_UNSET becomes 0; any other value, such as 1500000, is returned
      // as is.
      long basePos = ((Timing) input).positionUs;
      if (basePos == C.TIME_UNSET) {
        basePos = 0L;
      }
      return basePos;
    case 23:
      // Joins with a colon and a space, so key "Accept" and value "text/html" give "Accept:
      // text/html".
      KeyValue pair = (KeyValue) input;
      return pair.key + ": " + pair.value;
    default:
      // Every mode without its own case ends here and returns the cue's verticalType, boxed.
      Cue baseCue = (Cue) input;
      return baseCue.verticalType;
    }
  }

  /**
   * Turns a serialized key record into a typed key. Each branch first checks the type URL,
   * throwing IllegalArgumentException outside the try on a mismatch. It then parses the proto
   * bytes, accepts only version 0, validates sizes, maps the output prefix type to a variant,
   * copies the key bytes and builds the key. Mode 18 handles AES-EAX, 19 AES-GCM, 20 AES-GCM-SIV,
   * 21 ChaCha20-Poly1305, 22 XChaCha20-Poly1305, and every other mode AES-CMAC.
   */
  @Override
  public Key parseKey(SettingsBackup backup) throws GeneralSecurityException {
    switch (this.mode) {
    case 18:
      String url = (String) backup.typeUrl;
      if (!url.equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
        throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
      } else {
        try {
          AesEaxKey protoKey = AesEaxKey.parseFrom((ByteString) backup.value, ExtensionRegistryLite.getEmptyRegistry());
          if (protoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          } else {
            // NO_PREFIX is the starting variant; the switch below replaces it except for ordinal
            // 3, which keeps it.
            KeyVariant kv = KeyVariant.EAX_NO_PREFIX;
            int keySizeBytes = protoKey.getKeyValue().size();
            // Key sizes of 16, 24 or 32 bytes and IV sizes of 12 or 16 are accepted. A 24-byte key
            // with a 16-byte IV gives AesEaxParameters(24, 16, 16, variant). A 20-byte key throws
            // InvalidAlgorithmParameterException, which passes the catch below since that only
            // handles proto parse errors.
            if (keySizeBytes == 16 || keySizeBytes == 24 || keySizeBytes == 32) {
              int ivSize = protoKey.getParams().getIvSize();
              if (ivSize == 12 || ivSize == 16) {
                OutputPrefixType prefixType = (OutputPrefixType) backup.prefixType;
                // The switch reads the enum's ordinal, so it depends on OutputPrefixType's
                // declaration order. Ordinal 1 maps to the TINK variant, 2 and 4 to CRUNCHY, and 3
                // keeps NO_PREFIX; 0 or any other ordinal throws.
                switch (prefixType.ordinal()) {
                case 1:
                  kv = KeyVariant.EAX_TINK;
                  break;
                case 2:
                case 4:
                  kv = KeyVariant.EAX_CRUNCHY;
                  break;
                case 3:
                  break;
                default:
                  throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                AesEaxParameters eaxParams = new AesEaxParameters(keySizeBytes, ivSize, 16, kv);
                // ContentTab serves as a builder. primary holds the parameters, secondary the
                // wrapped key bytes and tertiary the ID requirement, and all three are set before
                // buildAesEaxKey reads them.
                ContentTab vh = new ContentTab(17, false);
                vh.secondary = null;
                vh.tertiary = null;
                vh.primary = eaxParams;
                // The key material is copied from the proto's bytes into a new Bytes.
                Bytes secretKey = Bytes.copyFrom(protoKey.getKeyValue().toByteArray());
                vh.secondary = new TaggedValue(12, secretKey);
                vh.tertiary = (Integer) backup.idRequirement;
                return vh.buildAesEaxKey();
              } else {
                throw new GeneralSecurityException(java.lang.String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize));
              }
            } else {
              throw new InvalidAlgorithmParameterException(java.lang.String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySizeBytes));
            }
          }
        } catch (InvalidProtocolBufferException exception) {
          // Only malformed proto bytes reach this handler; version, size and prefix errors
          // propagate with their own messages.
          throw new GeneralSecurityException("Parsing AesEaxcKey failed");
        }
      }
    case 19:
      String url2 = (String) backup.typeUrl;
      if (!url2.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
        throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
      } else {
        try {
          AesGcmKey protoKey = AesGcmKey.parseFrom((ByteString) backup.value, ExtensionRegistryLite.getEmptyRegistry());
          if (protoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          } else {
            KeyVariant kv = KeyVariant.GCM_NO_PREFIX;
            int keySizeBytes = protoKey.getKeyValue().size();
            if (keySizeBytes != 16 && keySizeBytes != 24 && keySizeBytes != 32) {
              throw new InvalidAlgorithmParameterException(java.lang.String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySizeBytes));
            } else {
              OutputPrefixType prefixType = (OutputPrefixType) backup.prefixType;
              switch (prefixType.ordinal()) {
              case 1:
                kv = KeyVariant.GCM_TINK;
                break;
              case 2:
                kv = KeyVariant.GCM_CRUNCHY;
                break;
              case 3:
                break;
              case 4:
                kv = KeyVariant.GCM_CRUNCHY;
                break;
              default:
                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
              }
              // The IV is fixed at 12 bytes and the tag at 16, and only the key size comes from
              // the proto; a 32-byte key gives AesGcmParameters(32, 12, 16, variant).
              AesGcmParameters params = new AesGcmParameters(keySizeBytes, 12, 16, kv);
              ContentTab vh = new ContentTab(18, false);
              vh.secondary = null;
              vh.tertiary = null;
              vh.primary = params;
              Bytes secretKey = Bytes.copyFrom(protoKey.getKeyValue().toByteArray());
              vh.secondary = new TaggedValue(12, secretKey);
              vh.tertiary = (Integer) backup.idRequirement;
              return vh.buildAesGcmKey();
            }
          }
        } catch (InvalidProtocolBufferException exception) {
          throw new GeneralSecurityException("Parsing AesGcmKey failed");
        }
      }
    case 20:
      String url3 = (String) backup.typeUrl;
      if (!url3.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
        throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
      } else {
        try {
          AesGcmSivKey protoKey = AesGcmSivKey.parseFrom((ByteString) backup.value, ExtensionRegistryLite.getEmptyRegistry());
          if (protoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          } else {
            KeyVariant kv = KeyVariant.GCM_SIV_NO_PREFIX;
            int keySizeBytes = protoKey.getKeyValue().size();
            // Only 16 or 32 bytes pass here, so a 24-byte key that the GCM branch would take is
            // rejected.
            if (keySizeBytes != 16 && keySizeBytes != 32) {
              throw new InvalidAlgorithmParameterException(java.lang.String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySizeBytes));
            } else {
              OutputPrefixType prefixType = (OutputPrefixType) backup.prefixType;
              switch (prefixType.ordinal()) {
              case 1:
                kv = KeyVariant.GCM_SIV_TINK;
                break;
              case 2:
                kv = KeyVariant.GCM_SIV_CRUNCHY;
                break;
              case 3:
                break;
              case 4:
                kv = KeyVariant.GCM_SIV_CRUNCHY;
                break;
              default:
                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
              }
              AesGcmSivParameters params = new AesGcmSivParameters(keySizeBytes, kv);
              ContentTab vh = new ContentTab(19, false);
              vh.secondary = null;
              vh.tertiary = null;
              vh.primary = params;
              Bytes secretKey = Bytes.copyFrom(protoKey.getKeyValue().toByteArray());
              vh.secondary = new TaggedValue(12, secretKey);
              vh.tertiary = (Integer) backup.idRequirement;
              return vh.buildAesGcmSivKey();
            }
          }
        } catch (InvalidProtocolBufferException exception) {
          throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
        }
      }
    case 21:
      String url4 = (String) backup.typeUrl;
      if (!url4.equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
        throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
      } else {
        try {
          ChaCha20Poly1305Key protoKey = ChaCha20Poly1305Key.parseFrom((ByteString) backup.value, ExtensionRegistryLite.getEmptyRegistry());
          if (protoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          } else {
            KeyVariant kv;
            OutputPrefixType prefixType = (OutputPrefixType) backup.prefixType;
            // Each accepted ordinal sets the variant explicitly here, with 3 mapping to
            // CHACHA_NO_PREFIX, so the variable needs no starting value.
            switch (prefixType.ordinal()) {
            case 1:
              kv = KeyVariant.CHACHA_TINK;
              break;
            case 2:
              kv = KeyVariant.CHACHA_CRUNCHY;
              break;
            case 3:
              kv = KeyVariant.CHACHA_NO_PREFIX;
              break;
            case 4:
              kv = KeyVariant.CHACHA_CRUNCHY;
              break;
            default:
              throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
            }
            // No key length is checked in this method for either ChaCha variant. The raw bytes go
            // to ChaChaKey.create or XChaChaKey.create as they are.
            Bytes secretKey = Bytes.copyFrom(protoKey.getKeyValue().toByteArray());
            // The variant, wrapped key bytes and ID requirement go straight to ChaChaKey.create,
            // with no ContentTab builder.
            return ChaChaKey.create(kv, new TaggedValue(12, secretKey), (Integer) backup.idRequirement);
          }
        } catch (InvalidProtocolBufferException exception) {
          throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
        }
      }
    case 22:
      String url5 = (String) backup.typeUrl;
      if (!url5.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
        throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
      } else {
        try {
          XChaCha20Poly1305Key protoKey = XChaCha20Poly1305Key.parseFrom((ByteString) backup.value, ExtensionRegistryLite.getEmptyRegistry());
          if (protoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          } else {
            KeyVariant kv;
            OutputPrefixType prefixType = (OutputPrefixType) backup.prefixType;
            // Same ordinal mapping as the ChaCha branch, with the XChaCha variants.
            switch (prefixType.ordinal()) {
            case 1:
              kv = KeyVariant.XCHACHA_TINK;
              break;
            case 2:
              kv = KeyVariant.XCHACHA_CRUNCHY;
              break;
            case 3:
              kv = KeyVariant.XCHACHA_NO_PREFIX;
              break;
            case 4:
              kv = KeyVariant.XCHACHA_CRUNCHY;
              break;
            default:
              throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
            }
            Bytes secretKey = Bytes.copyFrom(protoKey.getKeyValue().toByteArray());
            return XChaChaKey.create(kv, new TaggedValue(12, secretKey), (Integer) backup.idRequirement);
          }
        } catch (InvalidProtocolBufferException exception) {
          throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
        }
      }
    default:
      String url1 = (String) backup.typeUrl;
      if (!url1.equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
        throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
      } else {
        try {
          AesCmacKey protoKey = AesCmacKey.parseFrom((ByteString) backup.value, ExtensionRegistryLite.getEmptyRegistry());
          if (protoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          } else {
            // Parameters are built through one ContentTab, then handed to a second ContentTab that
            // builds the key. tertiary starts as MacVariant.TINK but is replaced by the mapped
            // prefix before buildHmacParameters runs.
            ContentTab vh = new ContentTab(21, false);
            vh.primary = null;
            vh.secondary = null;
            vh.tertiary = MacVariant.TINK;
            // setKeySize receives the raw key length. An IllegalArgumentException from it or from
            // PrefixMapper.fromProto becomes the generic parse failure below.
            vh.setKeySize(protoKey.getKeyValue().size());
            int tagSize = protoKey.getParams().getTagSize();
            // Tag sizes 10 through 16 inclusive are accepted, so 12 passes. A size of 9 or 17
            // throws GeneralSecurityException with the size appended, and the catch below does not
            // intercept it.
            if (tagSize >= 10 && 16 >= tagSize) {
              vh.secondary = tagSize;
              vh.tertiary = PrefixMapper.fromProto((OutputPrefixType) backup.prefixType);
              AesCmacParameters params = vh.buildHmacParameters();
              ContentTab vh1 = new ContentTab(20, false);
              vh1.secondary = null;
              vh1.tertiary = null;
              vh1.primary = params;
              Bytes secretKey = Bytes.copyFrom(protoKey.getKeyValue().toByteArray());
              vh1.secondary = new TaggedValue(12, secretKey);
              vh1.tertiary = (Integer) backup.idRequirement;
              return vh1.buildAesCmacKey();
            } else {
              throw new GeneralSecurityException(SortLabels.concat("Invalid tag size for AesCmacParameters: ", tagSize));
            }
          }
        } catch (IllegalArgumentException | InvalidProtocolBufferException exception) {
          // IllegalArgumentException raised inside the try is reported as a parse failure. The
          // wrong-type-URL exception is thrown before the try and reaches the caller unchanged.
          throw new GeneralSecurityException("Parsing AesCmacKey failed");
        }
      }
    }
  }

  /**
   * Queries the player API with credentials held in the ContentTab: base URL in primary, username
   * in secondary, password in tertiary. It reduces the user_info object to a StatusInfo, and the
   * mode is never consulted.
   */
  @Override
  public Object fetch(ContentTab vh) throws JSONException {
    String rawUrl = (String) vh.primary;
    String rawUsername = (String) vh.secondary;
    String rawPassword = (String) vh.tertiary;
    String baseUrl = UrlCodec.normalizeUrl(rawUrl);
    String encodedUser = UrlCodec.encode(rawUsername);
    String encodedPassword = UrlCodec.encode(rawPassword);
    // The base URL passes through UrlCodec.normalizeUrl before the path is appended; username and
    // password pass through UrlCodec.encode before going into the query string.
    String url = baseUrl + "/player_api.php?username=" + encodedUser + "&password=" + encodedPassword;

    String responseBody = (String) XtreamClient.getAndParse(url, new PayloadMapper(4));
    // A null body is treated as an empty object, which has no user_info and yields
    // StatusInfo(false, "", 0). A body that is not a JSON object throws JSONException.
    JSONObject root = new JSONObject(responseBody != null ? responseBody : "{}");
    JSONObject userInfo = root.optJSONObject("user_info");
    if (userInfo != null) {
      // auth defaults to 0 and status to an empty string, and Checks.isAuthValid decides validity
      // from both.
      int auth = userInfo.optInt("auth", 0);
      String status = userInfo.optString("status", "");
      boolean isAuthValid = Checks.isAuthValid(status, auth);
      long expireDate = 0L;
      String rawExpire = userInfo.optString("exp_date", "");
      // Empty text, "null" in any case, and "0" leave expireDate at 0. Otherwise the trimmed text
      // is parsed, so " 12345 " gives 12345, while non-numeric text such as "never" is swallowed
      // and also leaves 0.
      if (rawExpire != null && !rawExpire.isEmpty() && !"null".equalsIgnoreCase(rawExpire)
          && !"0".equals(rawExpire)) {
        try {
          expireDate = Long.parseLong(rawExpire.trim());
        } catch (NumberFormatException ignored) {
        }
      }
      return new StatusInfo(isAuthValid, status, expireDate);
    }
    return new StatusInfo(false, "", 0L);
  }

  /**
   * Mode 4 returns the whole stream as one String; every other mode reads a list of category
   * labels.
   */
  @Override
  public Object parse(InputStreamReader payload) throws IOException {
    switch (this.mode) {
    case 4:
      // Reads in 8192-char chunks until read returns -1. Appending only the chars just read keeps
      // leftovers from earlier chunks out of the result.
      StringBuilder builder = new StringBuilder(8192);
      char[] buffer = new char[8192];
      while (true) {
        int read = payload.read(buffer);
        if (read == -1) {
          break;
        }
        builder.append(buffer, 0, read);
      }
      return builder.toString();
    default:
      ArrayList<CategoryLabel> categories = new ArrayList<>();
      // Lenient mode lets JsonReader accept relaxed JSON syntax without throwing.
      JsonReader reader = new JsonReader(payload);
      reader.setLenient(true);
      // When openRoot returns false, the empty list is returned. When it returns true, the reader
      // must be inside an array, because endArray is called after the loop.
      if (JsonHelper.openRoot(reader)) {
        while (reader.hasNext()) {
          // Only object entries describe categories; anything else is skipped.
          if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            continue;
          }
          reader.beginObject();
          // Each object yields one CategoryLabel, with id "" and name "Uncategorized" when those
          // fields are missing. Other keys are skipped, and duplicate ids are kept as separate
          // entries; {"category_id":"5"} gives a label with id "5" and name "Uncategorized".
          String categoryId = "";
          String categoryName = "Uncategorized";
          while (reader.hasNext()) {
            String key = reader.nextName();
            if ("category_id".equals(key)) {
              categoryId = JsonHelper.readStringOrDefault(reader, "");
            } else if ("category_name".equals(key)) {
              categoryName = JsonHelper.readStringOrDefault(reader, "Uncategorized");
            } else {
              reader.skipValue();
            }
          }
          reader.endObject();
          categories.add(new CategoryLabel(categoryId, categoryName));
        }
        reader.endArray();
      }
      return categories;
    }
  }

}
