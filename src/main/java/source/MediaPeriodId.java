/*
 * Immutable id in which adGroup -1 marks content rather than an ad, and isAd tests exactly that.
 */
package source;

import java.util.Objects;

/** Identifies a media period and, for ads, its ad group and index; -1 means unset (Media3 MediaPeriodId). */
public final class MediaPeriodId {
    public final Object periodUid;
    public final int adGroup;
    public final int adIndex;
    public final int nextAdGroup;

    public MediaPeriodId(Object periodUid, int adGroup, int adIndex, int nextAdGroup) {
        this.periodUid = periodUid;
        this.adGroup = adGroup;
        this.adIndex = adIndex;
        this.nextAdGroup = nextAdGroup;
    }

    public boolean isAd() {
        return adGroup != -1;
    }

    /** True for another id of the same period, ad group and ad. */
    public boolean matches(Object other) {
        if (!(other instanceof MediaPeriodId)) {
            return false;
        }
        MediaPeriodId id = (MediaPeriodId) other;
        return Objects.equals(periodUid, id.periodUid) && adGroup == id.adGroup && adIndex == id.adIndex
                && nextAdGroup == id.nextAdGroup;
    }
}
