package app.player;

/** A builder for {@link OffloadInfo}. */
public final class OffloadBuilder {

  public int encoding;
  public boolean secondaryGapless;
  public boolean secondarySpeedChange;

  public boolean formatSupportedForOffload;

  public OffloadBuilder() {
    encoding = 0;
  }

  /** Builds an {@link OffloadInfo} instance with the builder's values. */
  public OffloadInfo build() {
    // Gapless or speed-change support is only valid when the format itself is offloadable, so
    // build rejects that combination.
    if (!formatSupportedForOffload && (secondaryGapless || secondarySpeedChange)) {
      throw new IllegalStateException(
          "Secondary offload attribute fields are true but primary isFormatSupportedForOffload is"
              + " false");
    }
    return new OffloadInfo(this);
  }

  public OffloadBuilder(int i) {}
}
