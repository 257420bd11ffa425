package bandwidth;

/** Passes network type changes to a bandwidth estimator. */
public final class NetworkTypeListener {
    public final BandwidthEstimator estimator;

    public NetworkTypeListener(BandwidthEstimator estimator) {
        this.estimator = estimator;
    }
}
