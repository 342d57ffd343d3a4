package ad.render;

/**
 * Presents an ad in its environment, which receives the events it emits.
 */
public abstract class AdPresenter {
    public final AdEnvironment eventSink;
    public boolean tornDown;

    protected AdPresenter(AdEnvironment environment) {
        this.eventSink = environment;
    }

    public void destroy() {
        tornDown = true;
    }

    public abstract String getName();
}
