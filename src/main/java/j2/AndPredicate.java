/*
 * Combines a list of conditions with logical AND: apply stops at the first one that fails and
 * returns true for an empty list. The list is stored as given, so later results, equality and
 * hashing follow its current contents and order.
 */
package j2;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class AndPredicate implements Condition, Serializable {
    public final List components;

    public AndPredicate(List list) {
        this.components = list;
    }

    public boolean apply(Object obj) {
        for (int i = 0; i < this.components.size(); i++) {
            if (!((Condition) this.components.get(i)).apply(obj)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object obj) {
        if (obj instanceof AndPredicate) {
            return this.components.equals(((AndPredicate) obj).components);
        }
        return false;
    }

    public int hashCode() {
        return this.components.hashCode() + 306654252;
    }

    /**
     * Prints the parts comma-separated, e.g. Predicates.and(a,b) for two parts whose toString
     * values are a and b.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Predicates.and(");
        boolean first = true;
        Iterator iterator = this.components.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (!first) {
                stringBuilder.append(',');
            }
            stringBuilder.append(next);
            first = false;
        }
        return stringBuilder.append(')').toString();
    }
}
