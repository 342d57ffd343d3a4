package ad.render;

/**
 * Loads an ad's creative for a renderer.
 */
public interface CreativeLoader {
}
