package ad.render;

/**
 * Counts started and resumed activities and drives the app's lifecycle registry.
 */
public final class AppLifecycleTracker {
    public final androidx.lifecycle.a lifecycleRegistry = new androidx.lifecycle.a();
    public int startedCount;
    public int resumedCount;
    public boolean pauseSent = true;
    public boolean stopSent = true;
}
