package ad.render;

/**
 * The failure an AdEventListener is told of.
 */
public class AdFailure {
}
