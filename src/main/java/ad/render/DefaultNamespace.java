package ad.render;

/**
 * Adds nothing to BaseNamespace; it only provides a concrete final type.
 */
public final class DefaultNamespace extends BaseNamespace {
}
