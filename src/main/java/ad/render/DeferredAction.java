/*
 * Declares one action taking no arguments and returning nothing, run through perform.
 */
package ad.render;

public interface DeferredAction {
    void perform();
}
