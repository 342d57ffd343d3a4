/*
 * An empty interface: implementors gain the type and nothing else.
 */
package ad.render;

public interface ProviderBinding {
}
