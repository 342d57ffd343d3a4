package ad.render;

/**
 * A named task and the queue it was scheduled on.
 */
public final class ScheduledTask {
    public final String name;
    public final Runnable body;
    public Object queue;

    public ScheduledTask(String name, Runnable body) {
        this.name = name;
        this.body = body;
    }

    public static void runTask(ScheduledTask task) {
        task.body.run();
    }
}
