/*
 * Keeps the current network type and reads it under this object's lock.
 */
package ad.render;

public final class NetworkTypeObserver {
    public int networkType;

    public synchronized int getNetworkType() {
        return networkType;
    }
}
