package ad.render;

/**
 * Maps content URIs to files.
 */
public interface FileRootStrategy {
}
