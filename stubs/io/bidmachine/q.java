// Stand-in for the BidMachine SDK's init task (R8-renamed q): holds its session and keeps the last one run.
package io.bidmachine;

import ad.render.LoadingSession;

public class q implements Runnable {
    public static volatile q lastRun;
    public final LoadingSession a;

    public q(LoadingSession a) {
        this.a = a;
    }

    @Override
    public void run() {
        lastRun = this;
    }
}
