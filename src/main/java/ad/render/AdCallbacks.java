/*
 * Callback that tells a listener which renderer finished rendering.
 */
package ad.render;

public interface AdCallbacks {
    void onRendered(BaseAdRenderer renderer);
}
