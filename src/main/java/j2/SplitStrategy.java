/*
 * Creates a piece iterator from split settings and the text to split.
 */
package j2;

import app.update.SecretKeyHolder;

import java.util.Iterator;

public interface SplitStrategy {
    Iterator iterator(SecretKeyHolder secretKeyHolder, CharSequence charSequence);
}
