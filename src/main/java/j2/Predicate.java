/*
 * Function-style interface whose apply returns an Object, not a boolean.
 */
package j2;

import javax.annotation.CheckForNull;

public interface Predicate {
    Object apply(Object input);

    boolean equals(@CheckForNull Object obj);
}
