/*
 * A concrete class with no fields or methods beyond those of Object.
 */
package ad.render;

public class InteractionEvent {
}
