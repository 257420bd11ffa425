/*
 * Base for a playback renderer that reads samples from a SampleStream and passes them to subclass
 * hooks. enable binds the stream, formats and period id, derives pendingPositionUs from the
 * timeline, then calls onStreamChanged. readSource pulls samples and formats, shifts their times
 * by streamOffset and advances readingPositionUs. replaceStream rebases positions and skips the
 * stream before onPositionReset. createRendererException wraps failures with the format's support
 * level.
 */
package app.accessibility;

import androidx.media3.common.C;

import analytics.SessionId;
import common.Checks;
import decoder.FormatHolder;
import decoder.InputBuffer;
import app.media.Format;
import app.media.FormatBuilder;
import media.Period;
import media.Timeline;
import selection.Selector;
import source.MediaPeriodId;
import source.SampleStream;
import util.Clock;

public abstract class BaseRenderer implements PlaybackRenderer {
  public final int trackType;
  public Format[] streams;
  public MediaPeriodId mediaPeriodId;
  public Timeline timeline;
  public int index;
  public int state;
  /**
   * Added to every buffer time and format subsample offset read from the stream; replaceStream
   * subtracts it to get back to stream time.
   */
  public long streamOffset;
  public long lastResetPositionUs;
  /**
   * Long.MIN_VALUE before the first enable and after a buffer with flag 4 is read;
   * hasReadStreamToEnd treats that value as the stream read to its end.
   */
  public long readingPositionUs;
  /**
   * enable requires this to be false; readSource uses it to choose between -4 and -3 for the final
   * buffer.
   */
  public boolean readEndOfStream;
  /**
   * Stops a createRendererException reached from inside supportsFormat from calling supportsFormat
   * again.
   */
  public boolean inFailureHandling;
  public RendererConfiguration configuration;
  public SampleStream sampleStream;
  public Clock clock;
  public SessionId sessionId;
  public Selector selector;

  public BaseRenderer(int trackType) {
    this.trackType = trackType;
    this.readingPositionUs = Long.MIN_VALUE;
    this.timeline = Timeline.EMPTY;
    this.pendingPositionUs = C.TIME_UNSET;
  }

  /**
   * Sets TIME_UNSET when the timeline is empty, no period id is set, or the period uid is not
   * found. Otherwise it uses the period duration, replaced by the ad's duration when the id names
   * an ad group, or by 0 when it names a following ad group.
   */
  public final void resetPendingPosition() {
    if (!this.timeline.isEmpty() && this.mediaPeriodId != null) {
      int periodIndex = this.timeline.getIndexOfPeriod(this.mediaPeriodId.periodUid);
      if (periodIndex == -1) {
        this.pendingPositionUs = C.TIME_UNSET;
        return;
      }
      Period period = this.timeline.getPeriod(periodIndex, new Period(), false);
      long durationUs = period.durationUs;
      this.pendingPositionUs = durationUs;
      int adGroup = this.mediaPeriodId.adGroup;
      if (adGroup != -1) {
        this.pendingPositionUs = period.adPlaybackState.getAdGroup(adGroup).durationsUs[this.mediaPeriodId.adIndex];
        return;
      } else {
        int nextAdGroup = this.mediaPeriodId.nextAdGroup;
        if (nextAdGroup != -1) {
          period.adPlaybackState.getAdGroup(nextAdGroup).getClass();
          this.pendingPositionUs = 0L;
          return;
        }
        return;
      }
    }
    this.pendingPositionUs = C.TIME_UNSET;
  }

  @Override
  public void handleMessage(int what, Object message) {
  }

  public long pendingPositionUs;
  public final Object lock = new Object();
  public final FormatHolder formatHolder = new FormatHolder(5, false);

  public boolean canSkipTo(long positionUs) {
    return false;
  }

  public final PlaybackException createRendererException(Exception exc, Format format, boolean isRecoverable, int errorCode) {
    // Stays 4 for a null format, a nested call or a throwing supportsFormat; otherwise only the
    // low three bits of the result are kept, so 28 becomes 4.
    int support = 4;
    if (format != null && !this.inFailureHandling) {
      this.inFailureHandling = true;
      try {
        support = supportsFormat(format) & 7;
        this.inFailureHandling = false;
      } catch (PlaybackException ignored) {
        // Keeps the default support value.
      } finally {
        this.inFailureHandling = false;
      }
    }
    return new PlaybackException(1, exc, errorCode, getName(), this.index, format, support, this.mediaPeriodId, isRecoverable);
  }

  public final void enable(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs, MediaPeriodId periodId) {
    // readEndOfStream must be false, and mediaPeriodId is set before resetPendingPosition reads
    // it. readingPositionUs is seeded only while it is still Long.MIN_VALUE.
    Checks.checkState(!this.readEndOfStream);
    this.sampleStream = stream;
    this.mediaPeriodId = periodId;
    resetPendingPosition();
    if (this.readingPositionUs == Long.MIN_VALUE) {
      this.readingPositionUs = startPositionUs;
    }
    this.streams = formats;
    this.streamOffset = offsetUs;
    onStreamChanged(formats, startPositionUs, offsetUs, periodId);
  }

  public long getDurationToProgressUs(long positionUs, long realtimeUs) {
    // Only state 1 can get the long interval: 1,000,000 µs when the source or renderer is ready,
    // else 10,000 µs, which every other state also returns.
    if (this.state != 1) {
      return 10000L;
    }
    return (isSourceReady() || isReady()) ? 1000000L : 10000L;
  }

  public int getCapabilities() {
    return 0;
  }

  public void onDisabled() {
  }

  public void onEnabled(boolean first, boolean second) {
  }

  public abstract void onPositionReset(long positionUs, boolean flag, boolean skipped);

  public void onRelease() {
  }

  public void onReleased() {
  }

  public void onReset() {
  }

  public void onStarted() {
  }

  public void onStopped() {
  }

  public void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs, MediaPeriodId periodId) {
  }

  public void onVolumesChanged(float left, float right) {
  }

  public abstract void render(long positionUs, long realtimeUs);

  public MediaClock getMediaClock() {
    return null;
  }

  public abstract String getName();

  public abstract boolean isReady();

  public abstract boolean isSourceReady();

  public abstract void resetInternal();

  public abstract int supportsFormat(Format format) throws PlaybackException;

  public final int readSource(FormatHolder holder, InputBuffer buffer, int flags) {
    // Bit 1 of flags leaves readingPositionUs untouched; the flags also go on to readData.
    boolean keepPosition = (flags & 1) != 0;
    SampleStream stream = this.sampleStream;
    stream.getClass();
    int result = stream.readData(holder, buffer, flags);
    if (result == -4) {
      if (buffer.hasFlag(4)) {
        if (!keepPosition) {
          this.readingPositionUs = Long.MIN_VALUE;
        }
        return this.readEndOfStream ? -4 : -3;
      }
      // With streamOffset 10,000,000 a buffer at 2,000,000 becomes 12,000,000; readingPositionUs
      // only ever moves forward.
      long timeUs = buffer.timeUs + this.streamOffset;
      buffer.timeUs = timeUs;
      if (!keepPosition) {
        this.readingPositionUs = Math.max(this.readingPositionUs, timeUs);
      }
    } else if (result == -5) {
      Format format = (Format) holder.format;
      format.getClass();
      long offsetUs = format.subsampleOffsetUs;
      // Long.MAX_VALUE is left as is; any other subsample offset is shifted by streamOffset in a
      // rebuilt Format put back in the holder.
      if (offsetUs != Long.MAX_VALUE) {
        FormatBuilder builder = format.buildUpon();
        builder.subsampleOffsetUs = this.streamOffset + offsetUs;
        holder.format = new Format(builder);
      }
    }
    return result;
  }

  public final void replaceStream(long positionUs, boolean flag, boolean skipped) {
    this.readEndOfStream = false;
    this.lastResetPositionUs = positionUs;
    this.readingPositionUs = positionUs;
    // skipData works in stream time, hence positionUs - streamOffset; a nonzero result or the
    // caller's flag reaches onPositionReset as true.
    onPositionReset(positionUs, flag, this.sampleStream.skipData(positionUs - this.streamOffset) != 0 || skipped);
  }

  public final boolean hasReadStreamToEnd() {
    return this.readingPositionUs == Long.MIN_VALUE;
  }
}
