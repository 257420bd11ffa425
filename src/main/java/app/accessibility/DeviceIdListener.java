/*
 * Stores each id it receives, replacing the one before.
 */
package app.accessibility;

import app.core.ContentTab;

import java.util.function.IntConsumer;

/**
 * Receives the virtual device id of ContentTab's device role (Media3
 * ExoPlayerImpl.VirtualDeviceIdChangeListener) and keeps the latest one.
 */
public final class DeviceIdListener implements IntConsumer {
    public final ContentTab owner;
    /**
     * volatile, so a thread other than the one calling accept sees the newest id without locking.
     */
    public volatile int deviceId;

    public DeviceIdListener(ContentTab owner) {
        this.owner = owner;
    }

    @Override
    public void accept(int deviceId) {
        this.deviceId = deviceId;
    }
}
