/*
 * Starts and stops a visibility monitor for a tracker session, keeping its state in atomic flags
 * and a lock. start only forwards to the monitor, without taking the lock or setting started. stop
 * takes the lock, stops the monitor and clears started. Neither call does anything to the monitor
 * while it is still null, so the monitor must be assigned before start has any effect.
 */
package ad.render;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;

/**
 * Tracks how much of an ad's view is visible, through a VisibilityMonitor, while started.
 */
public final class ViewabilityTracker {
    public final AtomicBoolean released = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final Object lock = new Object();
    public final TrackerSession session;
    public final Lazy environment;
    public long startTimeMillis;
    public VisibilityMonitor monitor;

    public ViewabilityTracker(TrackerSession session, Lazy environment) {
        this.session = session;
        this.environment = environment;
    }

    public void start() {
        VisibilityMonitor monitor = this.monitor;
        if (monitor != null) {
            monitor.start();
        }
    }

    public void stop() {
        synchronized (lock) {
            VisibilityMonitor monitor = this.monitor;
            if (monitor != null) {
                monitor.stop();
            }
            started.set(false);
        }
    }
}
