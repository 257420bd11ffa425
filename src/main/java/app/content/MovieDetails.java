/*
 * Holds the text and image fields of one title's details, each starting as the empty string so a
 * field the reply leaves out reads as "".
 */
package app.content;

/**
 * The "info" block of a get_vod_info or get_series_info reply. Every field is "" when the server
 * sends nothing, so readers need no null check.
 */
public final class MovieDetails {
    public String plot = "";
    public String cast = "";
    public String director = "";
    public String genre = "";
    public String releaseDate = "";
    public String duration = "";
    public String rating = "";
    public String backdropUrl = "";
    public String coverUrl = "";
}
