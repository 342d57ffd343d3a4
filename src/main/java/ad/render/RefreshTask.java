/*
 * A single-method callback interface for triggering a refresh.
 */
package ad.render;

public interface RefreshTask {
    void refresh();
}
