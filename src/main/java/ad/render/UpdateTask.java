/*
 * Declares one method, update, which takes no arguments and returns nothing, so implementers act
 * only through side effects.
 */
package ad.render;

public interface UpdateTask {
    void update();
}
