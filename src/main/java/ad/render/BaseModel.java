package ad.render;

/**
 * A model that a ModelProvider creates.
 */
public abstract class BaseModel {
}
