/*
 * Holds one mutable public reference to a VAST player component, which outside code sets and
 * reads.
 */
package ad.render;

public final class VastPlayerController {
    public io.bidmachine.iab.vast.activity.f vastComponent;
}
