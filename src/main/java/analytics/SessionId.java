package analytics;

/** Names the player a renderer belongs to (Media3 PlayerId). */
public final class SessionId {
    public final String name;

    public SessionId(String name) {
        this.name = name;
    }
}
