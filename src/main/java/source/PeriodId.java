/*
 * Value key for a media period. Equality and hashing cover the period uid and all three ad
 * indices, so two ids match only when every field matches. All fields are final and set once in
 * the constructor, so an id's hash stays stable while it is a map or set key.
 */
package source;

import java.util.Objects;

/**
 * Identifies a media period and, for ads, its ad group and index (Media3's MediaPeriodId); -1
 * means unset.
 */
public final class PeriodId {
    public final Object periodUid;
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final int nextAdGroupIndex;

    public PeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, int nextAdGroupIndex) {
        this.periodUid = periodUid;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PeriodId)) {
            return false;
        }
        PeriodId id = (PeriodId) other;
        return periodUid.equals(id.periodUid) && adGroupIndex == id.adGroupIndex
                && adIndexInAdGroup == id.adIndexInAdGroup && nextAdGroupIndex == id.nextAdGroupIndex;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal ids always give equal hashes.
        return Objects.hash(periodUid, adGroupIndex, adIndexInAdGroup, nextAdGroupIndex);
    }
}
