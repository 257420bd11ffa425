/*
 * Names the kinds of content a player entry can hold.
 */
package com.galtalix.player.data;

/** The kinds of Xtream-Codes content; name() is stored and passed in intent extras. */
public enum XtreamContentType {
    LIVE,
    MOVIE,
    SERIES,
    EPISODE
}
