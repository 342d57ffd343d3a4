/*
 * For positions 0 to 2 the requested class is ignored, and a new instance of a fixed type is
 * returned each time.
 */
package ad.render;

/**
 * Creates models for a fixed position, or through the class's no-argument constructor.
 */
public class ModelFactory implements ModelProvider {

  public static ModelFactory sharedInstance;
  public final int position;

  public ModelFactory(int position) {
    this.position = position;
  }

  @Override
  public BaseModel create(Class cls) {
    try {
      switch (position) {
        // Each of these three positions returns a fresh object on every call.
        case 0: return new androidx.fragment.app.y(true);
        case 1: return new PlainModel();
        case 2: return new BasicModel();
        default:
          try {
              // Needs a no-argument constructor reachable from here; a missing or inaccessible
              // constructor, or an abstract class, becomes a RuntimeException naming the class.
              return (BaseModel) cls.getDeclaredConstructor().newInstance();
          } catch (NoSuchMethodException e) {
              throw new RuntimeException("Cannot create an instance of " + cls, e);
          } catch (InstantiationException e) {
              throw new RuntimeException("Cannot create an instance of " + cls, e);
          } catch (IllegalAccessException e) {
              throw new RuntimeException("Cannot create an instance of " + cls, e);
          }
      }
    } catch (Throwable thrown) {
      // Anything else thrown, such as a checked InvocationTargetException from the constructor,
      // leaves through here unchanged rather than wrapped.
      throw rethrowUnchecked(thrown);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
