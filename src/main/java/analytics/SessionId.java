package analytics;

/** Names the player a renderer belongs to (Media3 PlayerId). */
public final class SessionId {
}
