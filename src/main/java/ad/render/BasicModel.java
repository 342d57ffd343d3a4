/*
 * Concrete model that adds nothing to the base model.
 */
package ad.render;

public class BasicModel extends BaseModel {
}
