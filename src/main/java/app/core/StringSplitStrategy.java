/*
 * Provides the split strategy that cuts text at each occurrence of a fixed separator string.
 */
package app.core;

import app.update.SecretKeyHolder;

import j2.SplitStrategy;
import j2.SplittingIterator;

import java.util.Iterator;

/**
 * Splits on every occurrence of a separator string (Guava Splitter.on(String)).
 */
public final class StringSplitStrategy implements SplitStrategy {
    public final String separator;

    public StringSplitStrategy(String separator) {
        this.separator = separator;
    }

    @Override
    public Iterator iterator(SecretKeyHolder splitter, CharSequence toSplit) {
        // A new iterator is made on every call, so each split starts fresh at the start of the
        // text.
        return new SplittingIterator(this, splitter, toSplit, 1);
    }
}
