/*
 * IOException carrying a provider status code; NetworkClient.errorMessage shows its message text
 * directly.
 */
package app.content;

import java.io.IOException;

public final class ProviderHttpException extends IOException {
    public final int statusCode;

    public ProviderHttpException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
