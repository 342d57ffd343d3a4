/*
 * Empty abstract base type for namespaces; it declares no members.
 */
package ad.render;

public abstract class BaseNamespace {
}
