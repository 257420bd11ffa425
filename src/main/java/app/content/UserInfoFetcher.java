/*
 * Defines the single call that reads a set of credentials' account status.
 */
package app.content;

import app.core.ContentTab;

import org.json.JSONException;

/**
 * Reads the account status of a set of credentials from the server (a StatusInfo).
 */
public interface UserInfoFetcher {
    Object fetch(ContentTab credentials) throws JSONException;
}
