/*
 * A BaseModel subclass that adds nothing and overrides nothing.
 */
package ad.render;

public class PlainModel extends BaseModel {
}
